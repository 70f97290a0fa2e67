/*
 * Receives the value returned by the resize call that ResizeScriptCallback evaluates, and passes
 * it to the JS runner that UniWebView holds for the same WebView, reached through the owning
 * callback's handler.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class ExecuteJsCallback implements ValueCallback<String> {
    final ResizeScriptCallback callback;

    ExecuteJsCallback(ResizeScriptCallback callback) {
        this.callback = callback;
    }

    public void onReceiveValue(String result) {
        NgWebviewLog.i("UniSDK UniWebView", "onExecuteJsText onReceiveValue: " + result);
        try {
            // When no runner exists for this WebView, the value is only logged and then dropped.
            if (UniWebView.getJsRunner(this.callback.handler.webView) == null) {
            } else {
                UniWebView.getJsRunner( this.callback.handler.webView).executeJS(result);
            }
        } catch (Exception ex) {
            // getMessage can return null, which StringBuilder appends as the text null.
            String msg = ex.getMessage();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onExecuteJsText Exception: ");
            stringBuilder.append(msg);
            NgWebviewLog.e("UniSDK UniWebView", stringBuilder.toString());
        }
    }
}
