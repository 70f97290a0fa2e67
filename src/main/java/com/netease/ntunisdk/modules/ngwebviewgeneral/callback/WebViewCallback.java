package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * The game's callback for the standalone web view (NgWebView.setWebViewCallback): log lines, and
 * each message the page or the web view sends to the game as JSON keyed by methodId.
 */
public interface WebViewCallback {
    void log(String msg);

    void onWebViewMsg(String json);
}
