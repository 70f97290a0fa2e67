/*
 * Reacts to a typeof check on window.ngwebviewResizeEnd: when the page defines that function, it
 * calls it with the WebView's current pixel size and forwards the call's result to
 * ExecuteJsCallback.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class ResizeScriptCallback implements ValueCallback<String> {
    final UniWebViewHandler handler;

    ResizeScriptCallback(UniWebViewHandler handler) {
        this.handler = handler;
    }

    public void onReceiveValue(String typeResult) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("typeof(window.ngwebviewResizeEnd) ");
        stringBuilder.append(typeResult);
        NgWebviewLog.i("UniSDK UniWebView", stringBuilder.toString());
        // Notify the page of the new size only if it defines the resize handler
        if ("\"function\"".equals(typeResult)) {
            // Width and height are read when the result arrives, so a 1080 by 720 view evaluates
            // window.ngwebviewResizeEnd(1080, 720); any other typeof result, such as quoted
            // undefined, skips the call.
            this.handler.webView
                    .evaluateJavascript(
                            String.format("window.ngwebviewResizeEnd(%d, %d)", new Object[]{Integer.valueOf(this.handler.webView.getWidth()), Integer.valueOf(this.handler.webView.getHeight())}),
                            new ExecuteJsCallback(this));
        } else {
        }
    }
}
