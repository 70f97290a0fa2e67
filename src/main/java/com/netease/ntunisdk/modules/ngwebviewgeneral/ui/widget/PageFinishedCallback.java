/*
 * Logs the JSON-encoded result of evaluating the injected bridge script, which is the last step of
 * the check that PostMsgCheckCallback starts; the value is not used for anything else.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class PageFinishedCallback implements ValueCallback<String> {
    final PostMsgCheckCallback callback;

    PageFinishedCallback(PostMsgCheckCallback callback) {
        this.callback = callback;
    }

    public void onReceiveValue(String result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onPageFinished onReceiveValue second: ");
        stringBuilder.append(result);
        NgWebviewLog.i("UniSDK UniWebView", stringBuilder.toString());
    }
}
