package com.ixvenor.EOP.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A subclass inflates mRootView in onCreateView, then calls super, which finds its views and
 * loads its data; resumeDatas runs on each resume.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        initDatas();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDatas();
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initDatas();

    protected abstract void resumeDatas();
}
