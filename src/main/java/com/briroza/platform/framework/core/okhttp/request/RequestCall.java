/*
 * Wraps one prepared Request, or the error that stopped it being built, and runs it
 * asynchronously. Each outcome ends on the main thread with one of onResponse or onError, followed
 * by onAfter; parseNetworkResponse runs before that on the network thread, so heavy work such as
 * writing a file stays off the UI. Per-call timeouts, when set, apply to a derived client only.
 */
package com.briroza.platform.framework.core.okhttp.request;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one request. A non-2xx answer reaches onError with its body as the message.
 */
public class RequestCall {
    private final Request request;
    private final Exception buildError;
    /**
     * Zero keeps the shared client's value; only positive values take effect.
     */
    private long readTimeOut, writeTimeOut, connTimeOut;

    public RequestCall(Request request, Exception buildError) {
        this.request = request;
        this.buildError = buildError;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        // onBefore is skipped on this path, so a caller may see onError and onAfter without
        // onBefore.
        if (buildError != null) {
            sendError(null, buildError, callback);
            return;
        }
        OkHttpClient client = OkHttpUtils.getClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            // newBuilder makes a copy that shares the shared client's pool and dispatcher, so the
            // shared client keeps its own timeouts.
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        callback.onBefore(request);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // For example a 500 answer with body "server busy" gives an IOException
                        // whose message is "server busy".
                        sendError(call, new IOException(response.body().string()), callback);
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(result);
                            } catch (Exception e) {
                                // An exception from onResponse is only printed, so onAfter still
                                // runs and onError is not called for it.
                                e.printStackTrace();
                            }
                            callback.onAfter();
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    // Closes the response on every path, so parseNetworkResponse must finish
                    // reading the body before it returns, as FileCallBack does.
                    response.close();
                }
            }
        });
    }

    /**
     * call is null when the request could not be built.
     */
    private static void sendError(final Call call, final Exception e, final Callback callback) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}
