/*
 * Builds the bottom tab bar in code, one equal-width label for each fragment, and swaps the
 * content area to the chosen fragment. Each intent, both the one that starts the activity and any
 * later one delivered through onNewIntent, goes through handleIntent. That method may open a
 * work-table app by its shortcut code and may open a push's link in the web view. The QR scanner
 * starts only after the camera permission is granted, and its result returns through
 * onActivityResult under SCAN_REQUEST.
 */
package com.ixvenor.EOP.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.contacts.fragment.ContactsFragment;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.sc.module.zone.fragment.ZoneFragment;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.home.fragment.Home2Fragment;
import com.ixvenor.EOP.module.qrcode.MipcaActivity;
import com.ixvenor.EOP.module.mine.fragment.MineFragment;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.workbench.manager.WorkTableClickDelagate;
import com.ixvenor.EOP.module.workbench.manager.WorkTableManage;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.module.workbench.model.WorkTableCategory;
import com.ixvenor.EOP.utils.Json2ObjUtils;
import com.jiuzhou.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after sign-in: its tabs along the bottom. A push message ("pushMessage", the
 * push's extra JSON) that names a "url" opens it; a launcher "shortcut" opens the home app with
 * that code; GOTOTABLE brings a running main screen a shortcut or push.
 */
public class MainActivity extends BaseActivity {
    public static final String GOTOTABLE = "com.jiuzhou.EOP.action.GOTOTABLE";
    /**
     * The most recently created instance, set in onCreate.
     */
    public static MainActivity activity;
    /**
     * Links the scanner's result in onActivityResult to the call made in startScan.
     */
    private static final int SCAN_REQUEST = 5200;

    /**
     * A tab's index in this list is also the index of its label in tabBar; addTab adds both
     * together, which keeps them matched.
     */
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
        addTab(getString(R.string.tab_home), new Home2Fragment());
        addTab(getString(R.string.tab_contacts), new ContactsFragment());
        addTab(getString(R.string.tab_zone), new ZoneFragment());
        addTab(getString(R.string.tab_me), new MineFragment());
        // With at least one tab, the first is selected, so the content area is never left empty at
        // start.
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
        // Handles the launch intent here; onNewIntent handles later ones.
        handleIntent(getIntent());
    }

    private void addTab(String label, Fragment fragment) {
        // Read before the add, so the first tab gets 0, the second 1, and so on; the click
        // listener keeps this value.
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
        // Width 0 with weight 1 gives every label an equal share of the bar, e.g. four tabs each
        // take a quarter.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTab(int index) {
        // commitNow makes the swap at once. Each tab keeps one fragment object, which is put back
        // every time the tab is selected.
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

    /** Opens the QR scanner once the camera may be used; a scanned link opens in a web view. */
    public void startScan() {
        new TedPermission(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startActivityForResult(new Intent(MainActivity.this, MipcaActivity.class), SCAN_REQUEST);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                ToastUtils.showToast(MainActivity.this, R.string.camera_permission_tip);
            }
        }).setPermissions(Manifest.permission.CAMERA).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or missing data is ignored.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra("result");
            // Text that starts with "http", https included, opens in the web view; any other text
            // is shown as a toast.
            if (text != null && text.startsWith("http")) {
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", text));
            } else {
                ToastUtils.showToast(this, text);
            }
        }
    }

    /** Fetches the apps and opens the one whose code the shortcut names, as a tap on it would. */
    private void openShortcut(final String code) {
        // The apps are fetched again for every shortcut. Messages other than MODULES are ignored.
        new WorkTableManage(this).getPersonalModules(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != WorkTableManage.MODULES) return;
                for (WorkTableCategory category : Json2ObjUtils.getAllmodules((String) msg.obj)) {
                    for (WorkTable app : category.getApps()) {
                        // The first app with a matching code opens, as a tap on it would; with no
                        // match nothing opens.
                        if (code.equals(app.getCode())) {
                            new WorkTableClickDelagate(MainActivity.this).onClickWorkTable(app);
                            return;
                        }
                    }
                }
            }
        }, "defaultCode");
    }

    private void handleIntent(Intent intent) {
        // An intent may carry both a shortcut and a push message; both are handled, the shortcut
        // first.
        String shortcut = intent.getStringExtra("shortcut");
        if (StringUtils.notEmpty(shortcut)) {
            openShortcut(shortcut);
        }
        String pushMessage = intent.getStringExtra("pushMessage");
        if (StringUtils.notEmpty(pushMessage)) {
            try {
                // Text that is not valid JSON throws here and is only logged, and the push is
                // skipped.
                JSONObject push = JSON.parseObject(pushMessage);
                // Opens only when the url is not empty; the title is passed as it is and may be
                // missing.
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
