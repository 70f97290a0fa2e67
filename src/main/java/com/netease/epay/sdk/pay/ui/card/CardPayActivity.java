/*
 * Paying with a new card, opened from the pay chooser. For a bank the chooser named (the
 * controller's bankStyleId) it hosts the card's steps itself: the card information
 * (PayAddCard2Fragment), then the SMS code that binds the card and pays (PayAddCard3Fragment).
 * Otherwise the "card" controller adds the card and the cashier pays with it (its quick-pay id
 * becomes the controller's choice); a failed or abandoned card goes back to the cashier.
 * isResignCardPay tells that a bound card is signed again, whose phone is then prefilled.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

public class CardPayActivity extends FragmentDialogActivity {

    public boolean isResignCardPay() {
        return getIntent() != null && getIntent().getBooleanExtra("IS_RESIGN_CARD_PAY", false);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && !TextUtils.isEmpty(payController.bankStyleId)) {
            LogicUtil.showFragmentInActivity(PayAddCard2Fragment.newInstance(false, payController.bankStyleId,
                    null, null, null, null, null), this);
            return;
        }
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", 3);
        ControllerRouter.route("card", this, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                String quickPayId = result.otherParams == null ? null : result.otherParams.optString("quickPayId", null);
                if (result.isSuccess && controller != null && !TextUtils.isEmpty(quickPayId)) {
                    controller.quickPayId = quickPayId;
                }
                PayingActivity.startActivity(CardPayActivity.this);
                finish();
            }
        });
    }
}
