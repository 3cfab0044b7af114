/*
 * Displays either a web page or an HTML string in a WebView with JavaScript enabled, under a title
 * bar whose back button only finishes the screen.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briroza.platform.framework.utils.StringUtils;
import com.jiuzhou.EOP.R;

/**
 * Shows the page "URL" under the title "TITLE"; with "oa" true, "URL" holds the page's HTML.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("TITLE");
        ((TextView) findViewById(R.id.tv_title)).setText(StringUtils.notEmpty(title) ? title : "");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("oa", false)) {
            // In "oa" mode the "URL" extra is the markup itself, loaded as UTF-8 HTML with no base
            // URL.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else if (StringUtils.notEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
