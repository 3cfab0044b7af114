package com.briroza.platform.framework.manager;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;

import okhttp3.MediaType;

public class HttpManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void downloadFile(String url, FileCallBack callBack) {
        OkHttpUtils.get().url(url).build().execute(callBack);
    }

    public static void getJsonWithToken(String url, StringCallback callback) {
        OkHttpUtils.getWithToken().url(url).build().execute(callback);
    }

    public static void postJsonWithToken(String url, String json, StringCallback callback) {
        OkHttpUtils.postStringWithToken().url(url).mediaType(JSON).content(json).build().execute(callback);
    }
}
