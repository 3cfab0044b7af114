package com.ixvenor.EOP.module.workbench.activity;

/**
 * A hybrid app's page ("URL", "TITLE"). It shows the page as WebViewActivity does; the app's
 * native plug-ins are not part of this app.
 */
public class CordovaWebViewActivity extends WebViewActivity {
}
