package com.ixvenor.EOP.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.ixvenor.EOP.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class EOPApplication extends BaseApplication {
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        uiController = new EOPUIController();
    }

    /** True while the activity is on its way to or on the screen. */
    public static boolean hasActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void popActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /** Closes every screen and starts again from the splash. */
    public static void restartApp(Context context) {
        exit();
        context.startActivity(new Intent(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void getPhoneInfo() {
        CommConstants.PHONEBRAND = Build.BRAND + " " + Build.MODEL;
        CommConstants.PHONEVERSION = Build.VERSION.RELEASE;
    }
}
