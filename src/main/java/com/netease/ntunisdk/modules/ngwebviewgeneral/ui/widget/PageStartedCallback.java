/*
 * Logs the result of a script evaluation, tagged as the page-started step.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class PageStartedCallback implements ValueCallback<String> {
    final UniWebViewHandler handler;

    PageStartedCallback(UniWebViewHandler handler) {
        this.handler = handler;
    }

    /**
     * WebView hands results over as JSON text, so a script that yields undefined arrives here as
     * the string null.
     */
    public void onReceiveValue(String result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onPageStarted onReceiveValue finish: ");
        stringBuilder.append(result);
        NgWebviewLog.i("UniSDK UniWebView", stringBuilder.toString());
    }
}
