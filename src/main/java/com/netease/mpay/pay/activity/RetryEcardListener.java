/*
 * Maps handleTaskError outcomes for the ecard check to the parent callback. Error gives reason 1
 * and logout gives reason 3, both with payKey as the pay code. A retry repeats startEcardPay with
 * the intent and key saved in the parent.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class RetryEcardListener implements PayBaseActivity.PayActionListener {
    final EcardPayCallback parent;
    final String payKey;

    RetryEcardListener(EcardPayCallback parent, String payKey) {
        this.parent = parent;
        this.payKey = payKey;
    }

    @Override
    public void onError() {
        parent.callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, payKey);
    }

    @Override
    public void onRetry() {
        parent.payActivity.startEcardPay(parent.payIntent, parent.payKey,  parent.callback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogout() {
        parent.callback.onResult(3, PaymentResult.USER_LOGOUT, payKey);
    }
}
