package com.netease.mpay.pay.activity;

import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.server.response.ChannelOrderResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Hears the wallet's channel order (PayChannelOrderTask): once made, the wallet's page pays it; a
 * refused order is an error; a failed task goes through the page's error handling
 * (RetryEpayListener).
 */
class EpayCallback implements TaskCallback {
    final PayBaseActivity payActivity;
    final PayBaseActivity.PayCallback callback;
    final PayIntent payIntent;
    final String payKey;

    EpayCallback(PayBaseActivity payActivity, PayBaseActivity.PayCallback callback, PayIntent payIntent, String payKey) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.payIntent = payIntent;
        this.payKey = payKey;
    }

    @Override
    public void onSuccess(Object result) {
        ChannelOrderResponse response = (ChannelOrderResponse) result;
        if (response.isSuccess()) {
            payActivity.payByChannel(payIntent, response.channelOrderNo, callback);
        } else {
            callback.onError(response.message);
        }
    }

    @Override
    public void onError(TaskErrorCode code, String message) {
        payActivity.handleTaskError(code, message, new RetryEpayListener(this, payKey));
    }
}
