package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.util.JumpUtil;

/**
 * Shows a web page of the wallet (help, demotion backup pages).
 */
public class WebViewActivity extends SdkActivity {
    public static final String KEY_URL = "url";

    public static void launch(Context context, String url) {
        Bundle extras = new Bundle();
        extras.putString(KEY_URL, url);
        JumpUtil.go2Activity(context, WebViewActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
