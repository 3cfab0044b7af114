package com.ixvenor.EOP.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.contacts.fragment.ContactsFragment;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.jiuzhou.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after sign-in: its tabs along the bottom. A push message ("pushMessage", the
 * push's extra JSON) that names a "url" opens it; GOTOTABLE brings a running main screen a
 * shortcut or push.
 */
public class MainActivity extends BaseActivity {
    public static final String GOTOTABLE = "com.jiuzhou.EOP.action.GOTOTABLE";
    public static MainActivity activity;

    private final List<Fragment> tabs = new ArrayList<>();
    private LinearLayout tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.tv_title)).setText(
                getString(R.string.main_welcome, MFSPHelper.getString("empCname")));
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        addTab(getString(R.string.tab_contacts), new ContactsFragment());
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
        handleIntent(getIntent());
    }

    private void addTab(String label, Fragment fragment) {
        final int index = tabs.size();
        tabs.add(fragment);
        TextView tab = new TextView(this);
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTab(int index) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tabs.get(index)).commitNow();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(i == index ? getResources().getColor(R.color.top_bar) : Color.GRAY);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String pushMessage = intent.getStringExtra("pushMessage");
        if (StringUtils.notEmpty(pushMessage)) {
            try {
                JSONObject push = JSON.parseObject(pushMessage);
                if (StringUtils.notEmpty(push.getString("url"))) {
                    startActivity(new Intent(this, WebViewActivity.class)
                            .putExtra("URL", push.getString("url"))
                            .putExtra("TITLE", push.getString("title")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
