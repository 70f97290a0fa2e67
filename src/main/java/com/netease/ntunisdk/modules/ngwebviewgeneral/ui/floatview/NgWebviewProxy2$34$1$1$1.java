/*
 * Confirm-button handler for the out-jump dialog: with share data stored on the proxy it passes
 * the stored dialog JSON to handleOutJumpDialogJson, otherwise it loads the stored redirect URL,
 * and either way it dismisses the dialog.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.view.View;

class NgWebviewProxy2$34$1$1$1 implements View.OnClickListener {

	final NgWebviewProxy2$34$1$1 runnable;

	NgWebviewProxy2$34$1$1$1(NgWebviewProxy2$34$1$1 runnable) {
		this.runnable = runnable;
	}

    @Override
    public void onClick(View v) {
    	com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "tempReqShareData: " + NgWebviewProxy2.getOutJumpReqShareData(runnable.target.task.webviewProxy)); // for debug
			// Both values were stored on the proxy by NgWebviewProxy2$34 from reqData before the
			// dialog was shown.
			if (NgWebviewProxy2.getOutJumpReqShareData(runnable.target.task.webviewProxy) != null) {
				com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialog json2: " + NgWebviewProxy2.getOutJumpDialogJsonStr(runnable.target.task.webviewProxy));
				NgWebviewProxy2.handleOutJumpDialogJson(runnable.target.task.webviewProxy, NgWebviewProxy2.getOutJumpDialogJsonStr(runnable.target.task.webviewProxy));
				runnable.target.task.webviewProxy.outJumpDialog.dismiss();
			} else {
				runnable.target.task.webviewProxy.onLoadNewUrl(NgWebviewProxy2.getOutJumpRedirectUrl(runnable.target.task.webviewProxy));
				runnable.target.task.webviewProxy.outJumpDialog.dismiss();
			}
    }
}
