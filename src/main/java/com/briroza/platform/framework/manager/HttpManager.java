/*
 * Short calls used by the managers: a file download, a JSON GET and a JSON POST go through
 * OkHttpUtils and RequestCall, while uploadFile builds its multipart request directly on the
 * shared client and decodes the answer with fastjson itself. All callbacks from these methods run
 * on the main thread.
 */
package com.briroza.platform.framework.manager;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {
    /**
     * Media type of the body that postJsonWithToken sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void downloadFile(String url, FileCallBack callBack) {
        // Sent without the token header, unlike the other calls here.
        OkHttpUtils.get().url(url).build().execute(callBack);
    }

    public static void getJsonWithToken(String url, StringCallback callback) {
        OkHttpUtils.getWithToken().url(url).build().execute(callback);
    }

    public static void postJsonWithToken(String url, String json, StringCallback callback) {
        // The JSON string is posted as given; only its media type is set.
        OkHttpUtils.postStringWithToken().url(url).mediaType(JSON).content(json).build().execute(callback);
    }

    /**
     * Posts the file as multipart "file" to url (the server's upload address when null); the
     * answer's "data" is the stored file. The callback runs on the main thread.
     */
    public static void uploadFile(String url, File file, final UploadCallback<UploadMode> callback) {
        // A single form part named "file", carrying the file's own name and its raw bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url == null ? CommConstants.URL_UPLOAD : url)
                .addHeader("token", BaseApplication.Token).post(body).build();
        OkHttpUtils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The result or error is collected first so the response is closed before anything
                // is posted to the main thread.
                UploadMode mode = null;
                Exception error = null;
                try {
                    String text = response.body().string();
                    if (response.isSuccessful()) {
                        mode = com.alibaba.fastjson.JSON.parseObject(text).getObject("data", UploadMode.class);
                    } else {
                        // A non-2xx answer reaches onError with the body text as the message, as
                        // in RequestCall.
                        error = new IOException(text);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                final UploadMode result = mode;
                final Exception failure = error;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failure != null) {
                                callback.onError(failure);
                            } else {
                                callback.onResponse(result);
                            }
                        } catch (JSONException e) {
                            callback.onError(e);
                        }
                    }
                });
            }
        });
    }
}
