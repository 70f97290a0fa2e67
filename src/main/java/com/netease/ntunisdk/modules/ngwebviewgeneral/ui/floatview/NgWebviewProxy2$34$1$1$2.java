/*
 * Cancel-button handler: it only dismisses the proxy's out-jump dialog, and does nothing when the
 * proxy holds no dialog.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.view.View;

class NgWebviewProxy2$34$1$1$2 implements View.OnClickListener {

	final NgWebviewProxy2$34$1$1 runnable;

	NgWebviewProxy2$34$1$1$2(NgWebviewProxy2$34$1$1 runnable) {
		this.runnable = runnable;
	}

    @Override
    public void onClick(View v) {
    	if (runnable.target.task.webviewProxy.outJumpDialog == null) {
			return;
		}
		runnable.target.task.webviewProxy.outJumpDialog.dismiss();
    }
}
