package com.briroza.platform.common.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {
    /** The token that the org delta download sends before anyone has signed in. */
    public static String defaultToken = "eoop-default-token";
    /** The signed-in user's token, sent as the "token" header. */
    public static String Token = "";
    public static boolean allowPhoneInfo = false;
    /** The top bar's colour under a skin, as "#RRGGBB". */
    public static String TOP_COLOR = "#1E5AC8";

    private static BaseApplication instance;
    /** The screens that the modules open; the app sets it. */
    protected UIController uiController;
    /** The modules' managers; the app sets it. */
    protected IManagerFactory managerFactory;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MFSPHelper.init(this);
        CommConstants.initPaths();
        CommConstants.setServer(MFSPHelper.getString("ip"));
        Token = MFSPHelper.getString("openFireToken");
    }

    public UIController getUIController() {
        return uiController;
    }

    public IManagerFactory getManagerFactory() {
        return managerFactory;
    }

    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        MFImageHelper.initialize(context);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
    }
}
