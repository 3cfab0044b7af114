/*
 * Collects a method tag, URL, headers and parameters in setter chains, then build turns them into
 * an OkHttp Request wrapped in a RequestCall. The tag picks the shape: "GET" puts the parameters
 * in the query string, "POST_FORM" sends them as a form body, and any other tag posts content with
 * mediaType and ignores the parameters.
 */
package com.briroza.platform.framework.core.okhttp.builder;

import com.briroza.platform.framework.core.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * GET with query parameters, a form POST, or a POST of a string body.
 */
public class RequestBuilder {
    private final String method;
    private String url;
    /**
     * Defaults to empty text so a string POST without content still has a body.
     */
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    /**
     * Insertion-ordered, so headers and query or form fields go out in the order they were added;
     * a second put of the same name replaces the earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder(String method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        // Null becomes "" so no null value reaches OkHttp's header builder.
        headers.put(name, value == null ? "" : value);
        return this;
    }

    public RequestBuilder addParams(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** A URL that can't be parsed gives a call that reports it through onError. */
    public RequestCall build() {
        try {
            return new RequestCall(buildRequest(), null);
        } catch (IllegalArgumentException e) {
            return new RequestCall(null, e);
        }
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Headers are added the same way for all three shapes; only the URL and body differ.
        if ("GET".equals(method)) {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, for example one
            // without a scheme, and build turns that into a failed RequestCall.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else if ("POST_FORM".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            // Covers "POST_STRING" and any tag that is neither of the two above.
            builder.url(url).post(RequestBody.create(mediaType, content));
        }
        return builder.build();
    }
}
