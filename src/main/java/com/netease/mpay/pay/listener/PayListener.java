package com.netease.mpay.pay.listener;

import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;

/**
 * What a channel detail fragment asks of its checkstand: pay through a channel, answer a failed
 * step (the listener gets the user's choice) and show a message.
 */
public interface PayListener {
    void onPay(OrderInit.PayChannel channel);

    void onError(TaskCallback.TaskErrorCode code, String message, boolean cancelable, PayBaseActivity.PayActionListener listener);

    void toast(String message);
}
