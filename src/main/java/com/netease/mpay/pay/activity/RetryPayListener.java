/*
 * Handles PayEnvTask errors for PayCallback2. Error reports reason 1 and logout reports reason 3,
 * both with the order number. A retry reruns startGamePay with the parent's order and callback.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class RetryPayListener implements PayBaseActivity.PayActionListener {
    final PayCallback2 parent;
    final String orderNo;

    RetryPayListener(PayCallback2 parent, String orderNo) {
        this.parent = parent;
        this.orderNo = orderNo;
    }

    @Override
    public void onError() {
        parent.callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, orderNo);
    }

    @Override
    public void onRetry() {
        parent.payActivity.startGamePay(parent.orderNo, parent.callback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogout() {
        parent.callback.onResult(3, PaymentResult.USER_LOGOUT, orderNo);
    }
}
