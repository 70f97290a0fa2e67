/*
 * Runnable posted once the dialog image has loaded: it sets the drawable as the dialog background
 * and then shows the confirm/cancel dialog wired to NgWebviewProxy2$34$1$1$1 and
 * NgWebviewProxy2$34$1$1$2.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.graphics.drawable.Drawable;

class NgWebviewProxy2$34$1$1 implements Runnable {

	final NgWebviewProxy2$34$1 target;
	final Drawable resource;

	NgWebviewProxy2$34$1$1(NgWebviewProxy2$34$1 target, Drawable resource) {
		this.target = target;
		this.resource = resource;
	}

    @Override
    public void run() {
    	try {
			target.task.webviewProxy.outJumpDialog.outJumpDialogBackground = resource;
            target.task.webviewProxy.outJumpDialog.showOfConfirmAndCancelDialog(new NgWebviewProxy2$34$1$1$1(this),
                    new NgWebviewProxy2$34$1$1$2(this));
        } catch (Exception e) {
            // A failure here is only logged, so the dialog is simply not shown.
            com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice Exception: " + e.getMessage());
        }
    }
}
