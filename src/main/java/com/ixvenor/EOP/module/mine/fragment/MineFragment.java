/*
 * Builds the profile tab: four rows each start a fixed screen, and two rows drive the gesture
 * lock. Whether a gesture exists is read from the stored "GestureCode" value every time it is
 * needed, so the gesture row's tap chooses its target at the moment of the tap, and resumeDatas
 * refreshes the row label and the close row's visibility.
 */
package com.ixvenor.EOP.module.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.ixvenor.EOP.base.BaseFragment;
import com.ixvenor.EOP.module.gesture.GestureEditActivity;
import com.ixvenor.EOP.module.gesture.GestureVerifyActivity;
import com.ixvenor.EOP.module.mine.activity.HelpSettingActivity;
import com.ixvenor.EOP.module.mine.activity.MyDetailActivity;
import com.ixvenor.EOP.module.mine.activity.PushSettingList2Activity;
import com.ixvenor.EOP.module.mine.activity.SettingActivity;
import com.jiuzhou.EOP.R;

/**
 * The "me" tab: a row each for the profile, settings, message alerts, help and the gesture lock
 * (set up when there is none, else changed, or switched off).
 */
public class MineFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        open(R.id.ll_mine_profile, MyDetailActivity.class);
        open(R.id.ll_mine_setting, SettingActivity.class);
        open(R.id.ll_mine_new_message, PushSettingList2Activity.class);
        open(R.id.ll_mine_help, HelpSettingActivity.class);
        findViewById(R.id.ll_mine_gesture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a stored gesture the user must first verify it in modify mode; with none,
                // the edit screen sets a new one directly.
                startActivity(hasGesture()
                        ? gesture(GestureVerifyActivity.GestureTypeModify)
                        : new Intent(getActivity(), GestureEditActivity.class));
            }
        });
        findViewById(R.id.ll_mine_gesture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(gesture(GestureVerifyActivity.GestureTypeClose));
            }
        });
    }

    /**
     * Binds a row to a plain start of the given screen, with no extras.
     */
    private void open(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    private Intent gesture(String type) {
        // Both gesture flows open the verify screen; "type" chooses modify or close, and "isShow"
        // is always true.
        return new Intent(getActivity(), GestureVerifyActivity.class).putExtra("type", type).putExtra("isShow", true);
    }

    private static boolean hasGesture() {
        // A gesture counts as set when the "GestureCode" preference is non-empty.
        return StringUtils.notEmpty(MFSPHelper.getString("GestureCode"));
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void resumeDatas() {
        ((TextView) findViewById(R.id.tv_mine_gesture)).setText(
                hasGesture() ? R.string.mine_gesture_modify : R.string.mine_gesture_setup);
        // The close row is hidden when no gesture is stored, since there is nothing to switch off;
        // because this runs in resumeDatas, it follows changes made on the gesture screens.
        findViewById(R.id.ll_mine_gesture_close).setVisibility(hasGesture() ? View.VISIBLE : View.GONE);
    }
}
