/*
 * Shows the notice dialog once its image has loaded. The drawable is stored in the dialog's
 * outJumpDialogBackground, then the dialog opens with a confirm listener and a cancel listener.
 * Any exception from these steps is logged and not rethrown.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.graphics.drawable.Drawable;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class NgWebviewActivity$25$1$1 implements Runnable {
    final NgWebviewActivity$25$1 this$1;
    final Drawable val$resource;

    NgWebviewActivity$25$1$1(NgWebviewActivity$25$1 this$1, Drawable resource) {
        this.this$1 = this$1;
        this.val$resource = resource;
    }

    @Override
    public void run() {
        try {
            NgWebviewActivity.access$3200(this.this$1.this$0.activity).outJumpDialogBackground = val$resource;
            // NgWebviewActivity$25$1$1$1 handles confirm and NgWebviewActivity$25$1$1$2 handles
            // cancel; both reach the activity through this runnable's this$1 chain.
            NgWebviewActivity.access$3200(this.this$1.this$0.activity).showOfConfirmAndCancelDialog(new NgWebviewActivity$25$1$1$1(this), new NgWebviewActivity$25$1$1$2(this));
        }
        catch(Exception e) {
            NgWebviewLog.e("NgWebviewActivity", "gmbridge_show_notice Glide : " + e.getMessage());
        }
    }
}
