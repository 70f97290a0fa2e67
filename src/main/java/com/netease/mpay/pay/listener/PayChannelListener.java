package com.netease.mpay.pay.listener;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;

/**
 * What checkstand 3's channel selector asks of its checkstand: answer a failed step, pay through a
 * channel, and take a channel's pay result.
 */
public interface PayChannelListener {
    void onError(TaskCallback.TaskErrorCode code, String message, boolean showErrorView, PayBaseActivity.PayActionListener retryCallback);

    void onPay(OrderInit.PayChannel channel);

    void onPayResult(OrderInit.PayChannel channel, int resultCode, PaymentResult paymentResult, String errorMessage);
}
