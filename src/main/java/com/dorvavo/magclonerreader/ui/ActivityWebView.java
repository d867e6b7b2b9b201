/*
 * Opens a URL in a full-screen WebView inside the app: start puts the URL in an intent extra and
 * onCreate loads it.
 */
package com.dorvavo.magclonerreader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in the app.
 */
public class ActivityWebView extends BaseActivity {

    private static final String KEY_URL = "url";

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ActivityWebView.class).putExtra(KEY_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // links open here, not in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // JavaScript stays off here, the WebView default, unlike in PickerWebView.
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
