/*
 * Hands out request builders preset with a method tag and, for the token variants, a "token"
 * header read from BaseApplication.Token at the moment of the call. Every RequestCall sends
 * through the one client held here, and runOnMain posts work onto the main looper, which is how
 * callbacks leave OkHttp's network threads.
 */
package com.briroza.platform.framework.core.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.framework.core.okhttp.builder.RequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the app's HTTP calls. Answers reach the callbacks on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on first use; synchronized so two threads starting requests together still
     * get the same client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder getWithToken() {
        return get().addHeader("token", BaseApplication.Token);
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("POST_STRING");
    }

    public static RequestBuilder postStringWithToken() {
        return postString().addHeader("token", BaseApplication.Token);
    }

    public static RequestBuilder postWithToken() {
        return new RequestBuilder("POST_FORM").addHeader("token", BaseApplication.Token);
    }
}
