package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Hears a channel's one-step pay of an order (PayMethodTask): paid ends the payment; a channel
 * that refused is handed back with its message (the checkstand drops it); not paid is an error; a
 * failed task goes through the page's error handling (RetryChannelListener).
 */
class ChannelPayCallback implements TaskCallback {
    final PayBaseActivity payActivity;
    final PayBaseActivity.ChannelResultCallback callback;
    final OrderInit.PayChannel channel;
    final String orderNo;

    ChannelPayCallback(PayBaseActivity payActivity, PayBaseActivity.ChannelResultCallback callback, OrderInit.PayChannel channel, String orderNo) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.channel = channel;
        this.orderNo = orderNo;
    }

    @Override
    public void onSuccess(Object result) {
        PayResultResponse response = (PayResultResponse) result;
        if (response.isSuccess()) {
            callback.onResult(0, PaymentResult.SUCCESS, orderNo);
        } else if (response.isFailed()) {
            callback.onChannelResult(response.errorMessage, channel);
        } else {
            callback.onError(response.errorMessage);
        }
    }

    @Override
    public void onError(TaskErrorCode code, String message) {
        payActivity.handleTaskError(code, message, new RetryChannelListener(this, orderNo));
    }
}
