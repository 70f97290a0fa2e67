/*
 * Receives PayInitTask's outcome for a PayCheckStand. On success it stores the order, caches its
 * Alipay app id, and then either runs the initial channel choice or, on a reload, pushes the fresh
 * channels into the existing adapter. On error it shows an error dialog whose actions
 * PayResultCallback handles.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;

class OrderInitCallback implements TaskCallback {
    final PayCheckStand payCheckStand;
    final boolean initialLoad;

    OrderInitCallback(PayCheckStand payCheckStand, boolean initialLoad) {
        this.payCheckStand = payCheckStand;
        this.initialLoad = initialLoad;
    }

    @Override
    public void onSuccess(Object result) {
        onOrderLoaded((OrderInit) result);
    }

    void onOrderLoaded(OrderInit result) {
        payCheckStand.orderInit = result;
        PayContext.getInstance().cacheAlipayAppId(payCheckStand.orderInit.alipayAppId);
        if (initialLoad) {
            PayContext.getInstance().cacheOrderInit(result, payCheckStand.startPayEngine());
            payCheckStand.selectInitialChannel();
        } else {
            // The reload path assumes the adapter was already built by an earlier initial load.
            payCheckStand.channelAdapter.updateChannels(payCheckStand.orderInit.channels);
            payCheckStand.updatePayButton(payCheckStand.channelAdapter.getSelectedChannel());
        }
    }

    @Override
    public void onError(TaskErrorCode errorCode, String message) {
        payCheckStand.showError(errorCode, message, new PayResultCallback(this, message));
    }
}
