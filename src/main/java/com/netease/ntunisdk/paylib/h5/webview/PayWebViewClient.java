/*
 * Times one page load from the moment this client is made: the constructor starts the timeout, and
 * whichever of page finished, main-frame error or timeout comes first is reported, while later
 * ones are dropped by the done flag. Both navigation hooks ask the interceptor first.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads one H5 payment page with a time limit: the first of page finished, main-frame error or timeout goes to the
 * PreloadCallback, once. Navigations go to the H5PayWebView's interceptor.
 */
public class PayWebViewClient extends WebViewClient {
    private final H5PayWebView payWebView;
    private final String url;
    private final PreloadCallback callback;
    /**
     * The timeout runs on the main thread, as the WebView callbacks do, so done needs no lock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long startTime = SystemClock.elapsedRealtime();
    private boolean done;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            WebView webView = payWebView.getWebView();
            // The view is null once H5PayWebView.onDestroy has run.
            if (webView != null) {
                webView.stopLoading();
            }
            finish(false, WebViewClient.ERROR_TIMEOUT, "load timeout");
        }
    };

    public PayWebViewClient(H5PayWebView payWebView, String url, long loadTimeout, PreloadCallback callback) {
        this.payWebView = payWebView;
        this.url = url;
        this.callback = callback;
        // Started here, so the limit counts from construction, not from loadUrl; loadTime is
        // measured from the same point.
        handler.postDelayed(timeout, loadTimeout);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return payWebView.intercept(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
        // Catches a page that starts without passing shouldOverrideUrlLoading, such as one begun
        // by loadUrl.
        if (payWebView.intercept(pageUrl)) {
            view.stopLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String pageUrl) {
        finish(true, 0, null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource and subframe errors are ignored, so onPageFinished can still report success.
        if (request.isForMainFrame()) {
            finish(false, error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }

    private void finish(boolean success, int errorCode, String errorMessage) {
        if (done) {
            return;
        }
        // Set before the callback, so a second event, for example onPageFinished after a timeout,
        // returns above.
        done = true;
        handler.removeCallbacks(timeout);
        if (success) {
            callback.onPreloadSuccess(url, SystemClock.elapsedRealtime() - startTime);
        } else {
            callback.onPreloadFailed(url, errorCode, errorMessage);
        }
    }
}
