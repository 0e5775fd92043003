/*
 * Shows the page at the "url" extra in a full-screen WebView built in code.
 */
package com.melvilia.gamesdk.c.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开一个网页（用户协议等）
 */
public class WebViewActivity extends Activity {

    public static void launch(Activity activity, String url) {
        // The URL travels as the "url" extra that onCreate reads.
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
