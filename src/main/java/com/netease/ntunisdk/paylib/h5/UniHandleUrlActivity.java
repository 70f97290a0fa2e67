package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.paylib.log.LogHelper;

/**
 * Hands a pay url to the pay app: a scheme url (weixin://, alipays://, ...) goes straight to the app; an http(s)
 * url is loaded in a web view (transparent with extra isWebviewTransparent) until it turns into a scheme url. The
 * activity closes when the user comes back from the app, or when no app takes the url.
 */
public class UniHandleUrlActivity extends Activity {
    private static final String TAG = "UniHandleUrlActivity";

    private boolean appOpened;
    private boolean leftForApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (isWebUrl(url)) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            if (getIntent().getBooleanExtra("isWebviewTransparent", false)) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String next = request.getUrl().toString();
                    if (isWebUrl(next)) {
                        return false;
                    }
                    openApp(next);
                    return true;
                }
            });
            setContentView(webView);
            webView.loadUrl(url);
        } else {
            openApp(url);
        }
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private void openApp(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            appOpened = true;
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no app for " + url, e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        leftForApp = appOpened;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftForApp) {
            finish();
        }
    }
}
