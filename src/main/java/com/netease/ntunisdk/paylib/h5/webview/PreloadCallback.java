package com.netease.ntunisdk.paylib.h5.webview;

/**
 * How the load of an H5 payment page ended: finished (with the time it took, ms), or failed or timed out.
 */
public interface PreloadCallback {
    void onPreloadSuccess(String url, long loadTime);

    void onPreloadFailed(String url, int errorCode, String errorMessage);
}
