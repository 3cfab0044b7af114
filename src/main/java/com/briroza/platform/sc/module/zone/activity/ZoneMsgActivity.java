package com.briroza.platform.sc.module.zone.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.sc.module.zone.fragment.ZoneFragment;

/**
 * The signed-in user's own zone, where the likes and comments on their posts (the new messages)
 * are read and their posts can be deleted.
 */
public class ZoneMsgActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ZoneFragment.newInstance(MFSPHelper.getString("userId"))).commit();
        }
    }
}
