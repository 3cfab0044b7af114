/* Stand-in for the Tencent X5 SDK (not served here): the Android web view client. */
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
}
