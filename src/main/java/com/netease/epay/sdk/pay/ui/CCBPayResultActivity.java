/*
 * Where the bank's app comes back after a pay it was started for (PayByBankAppHandler names this
 * page as its return activity). The bank app's answer, a query string "SUCCESS=Y&ERRMSG=..." in the
 * CCBPARAM extra, ends the "h5onlinebank" controller together with its bank page: Y as paid
 * ("000000"), anything else as not paid (FC2206, as PayResultFragment reports a failed pay, with the bank's message). It shows nothing.
 */
package com.netease.epay.sdk.pay.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class CCBPayResultActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        String param = getIntent() == null ? null : getIntent().getStringExtra("CCBPARAM");
        Uri answer = Uri.parse("?" + (param == null ? "" : param));
        BaseController controller = (BaseController) ControllerRouter.getController("h5onlinebank");
        if (controller != null) {
            FragmentActivity bankPage = (FragmentActivity) FrameworkActivityManager.getInstance()
                    .findFirstTop(activity -> activity instanceof H5OnLineBankPayActivity);
            if ("Y".equals(answer.getQueryParameter("SUCCESS"))) {
                controller.deal(new BaseEvent("000000", "支付成功", bankPage));
            } else {
                String msg = answer.getQueryParameter("ERRMSG");
                controller.deal(new BaseEvent("FC2206", TextUtils.isEmpty(msg) ? "银行App支付未成功" : msg, bankPage));
            }
        }
        finish();
    }
}
