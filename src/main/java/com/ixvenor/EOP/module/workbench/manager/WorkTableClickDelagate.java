/*
 * Turns a tapped app into an Intent and starts it. For "internal_app" the androidAccessUrl is
 * first looked up in INTERNAL_SCREENS and is otherwise used as a full class name, loaded by
 * reflection. Any other type, null included, opens the app's url under its name in a web view
 * screen, the Cordova one only for "cordova_app". A Context that is not an Activity also gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.ixvenor.EOP.module.workbench.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.module.workbench.activity.CordovaWebViewActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.jiuzhou.EOP.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens an app that the user taps: an internal app by the screen that its androidAccessUrl names
 * (a class name, or a code from INTERNAL_SCREENS), a web app by its url in a web view.
 */
public class WorkTableClickDelagate {
    /**
     * Maps a short code that the server may send as androidAccessUrl to the class name it stands
     * for.
     */
    private static final Map<String, String> INTERNAL_SCREENS = new HashMap<>();

    static {
        INTERNAL_SCREENS.put("EATTENDANCE_INNER_WIFI_OFF", "com.briroza.platform.innerea.activity.AlarmSettingActivity");
    }

    private final Context context;

    public WorkTableClickDelagate(Context context) {
        this.context = context;
    }

    public void onClickWorkTable(List<WorkTable> workTables, int position) {
        onClickWorkTable(workTables.get(position));
    }

    public void onClickWorkTable(WorkTable workTable) {
        Intent intent;
        if ("internal_app".equals(workTable.getType())) {
            String screen = INTERNAL_SCREENS.containsKey(workTable.getAndroidAccessUrl())
                    ? INTERNAL_SCREENS.get(workTable.getAndroidAccessUrl()) : workTable.getAndroidAccessUrl();
            // Class.forName throws for a null or unknown name; any such failure shows a toast and
            // starts nothing.
            try {
                intent = new Intent(context, Class.forName(screen));
            } catch (Exception e) {
                ToastUtils.showToast(context, R.string.app_not_available);
                return;
            }
        } else {
            intent = new Intent(context, "cordova_app".equals(workTable.getType())
                    ? CordovaWebViewActivity.class : WebViewActivity.class);
            intent.putExtra("URL", workTable.getUrl());
            intent.putExtra("TITLE", workTable.getName());
        }
        // Starting an activity from a non-Activity context without this flag fails, so a service
        // or application context adds it.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
