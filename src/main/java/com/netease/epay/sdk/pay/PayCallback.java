/*
 * The answer handler of pay.htm. A success ends the pay through the "pay" controller with
 * "000000". A quota failure goes to EpayQuotaDealer (raise the limit, change the method or fail);
 * other failures are toasted and leave the verify screen open for another try. An answer that
 * asks to deal later reopens the paying activity for a second pay.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.biz.EpayQuotaDealer;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public abstract class PayCallback<T> extends NetCallback<T> {

    /**
     * Runs before the paying activity is reopened for a second pay.
     */
    protected void beforeSecondPay() {
    }

    /**
     * Shows the failure of a pay that no other handler took.
     */
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity currentActivity) {
        if (currentActivity != null && response != null && !TextUtils.isEmpty(response.retdesc)) {
            ToastUtil.show(currentActivity, response.retdesc);
        }
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return parseFailureBySelf(null, response);
    }

    public boolean parseFailureBySelf(FragmentActivity activity, NewBaseResponse response) {
        FragmentActivity act = activity;
        if (act == null && FrameworkActivityManager.getInstance().currentActivity() instanceof FragmentActivity) {
            act = (FragmentActivity) FrameworkActivityManager.getInstance().currentActivity();
        }
        String quickPayId = PayData.nowPayChooser instanceof Card ? ((Card) PayData.nowPayChooser).getBankQuickPayId() : null;
        if (new EpayQuotaDealer(quickPayId).deal(response, act)) {
            return true;
        }
        return super.parseFailureBySelf(response);
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        other_toast_issue(response, activity);
    }

    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
        beforeSecondPay();
        PayingActivity.startActivity(activity);
    }

    @Override
    public void success(FragmentActivity activity, T response) {
        if (response instanceof PayingResponse) {
            PayData.payingResp = (PayingResponse) response;
        }
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", "支付成功", activity));
        }
    }
}
