/*
 * Turns handleTaskError outcomes for the channel-method task into PayCallback results. Error
 * reports reason 1, cancel reports 4 and logout reports 3, each with this listener's order number.
 * A retry reruns startChannelPay with the order and channel saved in the parent.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class RetryChannelListener implements PayBaseActivity.PayActionListener {
    final ChannelPayCallback parent;
    final String orderNo;

    RetryChannelListener(ChannelPayCallback parent, String orderNo) {
        this.parent = parent;
        this.orderNo = orderNo;
    }

    @Override
    public void onError() {
        parent.callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, orderNo);
    }

    @Override
    public void onRetry() {
        parent.payActivity.startChannelPay(parent.orderNo, parent.channel, parent.callback);
    }

    @Override
    public void onCancel() {
        parent.callback.onResult(4, PaymentResult.USER_CANCEL, orderNo);
    }

    @Override
    public void onLogout() {
        parent.callback.onResult(3, PaymentResult.USER_LOGOUT, orderNo);
    }
}
