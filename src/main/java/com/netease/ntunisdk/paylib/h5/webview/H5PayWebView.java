package com.netease.ntunisdk.paylib.h5.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of an H5 payment page: made on first use with the context given, kept until onDestroy. A
 * UrlInterceptor may take over navigations (the cashier watches for its result url).
 */
public class H5PayWebView {
    public interface UrlInterceptor {
        boolean intercept(String url);
    }

    private WebView webView;
    private UrlInterceptor urlInterceptor;

    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    boolean intercept(String url) {
        return urlInterceptor != null && urlInterceptor.intercept(url);
    }

    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        urlInterceptor = null;
    }
}
