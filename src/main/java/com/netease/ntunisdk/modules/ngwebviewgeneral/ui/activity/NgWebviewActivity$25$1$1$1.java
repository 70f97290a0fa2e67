/*
 * Handles the confirm click of the notice dialog that NgWebviewActivity$25$1$1 shows. When
 * access$3100 is non-null, the whole notice JSON string from access$2900 is passed on, either
 * through access$1600 or through handleIPC, depending on the process mode. Otherwise the page
 * loads access$3000, which NgWebviewActivity$25 logs as the redirect URL. Both paths dismiss the
 * dialog afterwards.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.view.View;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

class NgWebviewActivity$25$1$1$1 implements View.OnClickListener {
    final NgWebviewActivity$25$1$1 this$2;

    NgWebviewActivity$25$1$1$1(NgWebviewActivity$25$1$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(View v) {
        NgWebviewLog.d("NgWebviewActivity", "tempReqShareData: " + NgWebviewActivity.access$3100(this.this$2.this$1.this$0.activity));
        if(NgWebviewActivity.access$3100(this.this$2.this$1.this$0.activity) != null) {
            NgWebviewLog.d("NgWebviewActivity", "dialog json2: " + NgWebviewActivity.access$2900(this.this$2.this$1.this$0.activity));
            // Single-process or single-instance mode uses access$1600 directly; any other mode
            // goes through handleIPC.
            if(NgWebviewActivity.access$100(this.this$2.this$1.this$0.activity).isSingleProcess() || NgWebviewActivity.access$100(this.this$2.this$1.this$0.activity).isSingleInstance()) {
                NgWebviewActivity.access$1600(this.this$2.this$1.this$0.activity, NgWebviewActivity.access$2900(this.this$2.this$1.this$0.activity));
            }
            else {
                this.this$2.this$1.this$0.activity.handleIPC(NgWebviewActivity.access$2900(this.this$2.this$1.this$0.activity));
            }

            NgWebviewActivity.access$3200(this.this$2.this$1.this$0.activity).dismiss();
        }
        else {
            this.this$2.this$1.this$0.activity.onLoadNewUrl(NgWebviewActivity.access$3000(this.this$2.this$1.this$0.activity));
            NgWebviewActivity.access$3200(this.this$2.this$1.this$0.activity).dismiss();
        }
    }
}
