/*
 * Handles the cancel click of the notice dialog by dismissing it; a null dialog from access$3200
 * makes the click do nothing.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.view.View;

class NgWebviewActivity$25$1$1$2 implements View.OnClickListener {
    final NgWebviewActivity$25$1$1 this$2;

    NgWebviewActivity$25$1$1$2(NgWebviewActivity$25$1$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(View v) {
        if(NgWebviewActivity.access$3200(this.this$2.this$1.this$0.activity) == null) {
            return;
        }

        NgWebviewActivity.access$3200(this.this$2.this$1.this$0.activity).dismiss();
    }
}
