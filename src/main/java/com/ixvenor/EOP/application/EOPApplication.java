package com.ixvenor.EOP.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.ixvenor.EOP.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class EOPApplication extends BaseApplication {
    private static final List<Activity> activities = new ArrayList<>();
    /** A pressed tab's colour under a skin, as "#RRGGBB"; the top bar's is BaseApplication.TOP_COLOR. */
    public static String TAB_PRESS_COLOR = "#1E5AC8";

    private int startedActivities;

    /**
     * When the last screen leaves the foreground the time is kept as "currentTime" and the
     * gesture must be drawn again: a screen resumed more than 5 s later asks for it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        uiController = new EOPUIController();
        managerFactory = new ManagerFactory(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    MFSPHelper.setLong("currentTime", System.currentTimeMillis());
                    CommConstants.isGestureOK = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void showToast(Context context, String text) {
        ToastUtils.showToast(context, text);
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
