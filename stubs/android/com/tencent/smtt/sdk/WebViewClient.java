/* Stand-in for the Tencent X5 SDK (not served here): the Android web view client. */
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
    /** Asked before the X5 web view leaves its page for another; true keeps the page. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading((WebView) view.getParent(), url);
    }
}
