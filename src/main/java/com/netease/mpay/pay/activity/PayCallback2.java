package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.PayEnvResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Hears the wallet's one-step pay of an order (PayEnvTask): paid ends the payment, a refusal is
 * an error; a failed task goes through the page's error handling (RetryPayListener).
 */
class PayCallback2 implements TaskCallback {
    final PayBaseActivity payActivity;
    final PayBaseActivity.PayCallback callback;
    final String orderNo;

    PayCallback2(PayBaseActivity payActivity, PayBaseActivity.PayCallback callback, String orderNo) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.orderNo = orderNo;
    }

    @Override
    public void onSuccess(Object result) {
        PayEnvResponse response = (PayEnvResponse) result;
        if (response.isSuccess()) {
            callback.onResult(0, PaymentResult.SUCCESS, orderNo);
        } else {
            callback.onError(response.errorMessage);
        }
    }

    @Override
    public void onError(TaskErrorCode code, String message) {
        payActivity.handleTaskError(code, message, new RetryPayListener(this, orderNo));
    }
}
