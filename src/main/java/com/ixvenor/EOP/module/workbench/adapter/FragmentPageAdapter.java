/*
 * Pager adapter over a growing list of fragments: addAll appends pages and tells the pager to
 * refresh, and getItem returns the stored fragment at that position.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addAll(List<Fragment> pages) {
        fragments.addAll(pages);
        // Without this call the pager would keep the old page count.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
