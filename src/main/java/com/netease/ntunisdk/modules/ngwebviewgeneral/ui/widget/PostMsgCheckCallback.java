/*
 * Handles the result of a typeof check on window.postMsgToNative, and when the page lacks that
 * function, evaluates the script UniWebView supplies for the handler's WebView, passing the
 * outcome to PageFinishedCallback for logging.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class PostMsgCheckCallback implements ValueCallback<String> {
    final UniWebViewHandler handler;

    PostMsgCheckCallback(UniWebViewHandler handler) {
        this.handler = handler;
    }

    /**
     * evaluateJavascript returns JSON, so typeof arrives as the quoted text "function" with its
     * quotes; a missing function arrives as quoted undefined and leads to injection.
     */
    public void onReceiveValue(String typeResult) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("typeof(window.postMsgToNative) ");
        stringBuilder.append(typeResult);
        NgWebviewLog.i("UniSDK UniWebView", stringBuilder.toString());
        // Inject the bridge script only when the page doesn't define postMsgToNative yet
        if ("\"function\"".equals(typeResult)) {
        } else {
            if (TextUtils.isEmpty(UniWebView.getInjectedJs(this.handler.webView))) {
            } else {
                NgWebviewLog.i("UniSDK UniWebView", "onPageFinished getJS success");
            }
            this.handler.webView.evaluateJavascript(UniWebView.getInjectedJs(this.handler.webView), new PageFinishedCallback(this));
        }
    }
}
