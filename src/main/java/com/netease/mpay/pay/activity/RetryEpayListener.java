/*
 * For the epay channel-order task, error reports reason 1 and logout reports reason 3, with payKey
 * as the pay code. A retry calls startEpayPay again with the intent and key that the parent
 * EpayCallback saved.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class RetryEpayListener implements PayBaseActivity.PayActionListener {
    final EpayCallback parent;
    final String payKey;

    RetryEpayListener(EpayCallback parent, String payKey) {
        this.parent = parent;
        this.payKey = payKey;
    }

    @Override
    public void onError() {
        parent.callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, payKey);
    }

    @Override
    public void onRetry() {
        parent.payActivity.startEpayPay(parent.payIntent, parent.payKey, parent.callback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogout() {
        parent.callback.onResult(3, PaymentResult.USER_LOGOUT, payKey);
    }
}
