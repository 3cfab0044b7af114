/* Stand-in for the Tencent X5 SDK (not served here): the Android web chrome client. */
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
