/*
 * Handles the actions of the error dialog shown after a failed order load. Reload repeats
 * loadOrderInit with the same initial flag. Order error, cancel and logout each end the checkstand
 * through completePay with a fixed result code, a PaymentResult, the load's error message and no
 * channel.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class PayResultCallback implements PayBaseActivity.PayActionListener {
    final OrderInitCallback orderInitCallback;
    final String message;

    PayResultCallback(OrderInitCallback orderInitCallback, String message) {
        this.orderInitCallback = orderInitCallback;
        this.message = message;
    }

    @Override
    public void onError() {
        notify(1, PaymentResult.ORDER_ERROR, message);
    }

    @Override
    public void onRetry() {
        orderInitCallback.payCheckStand.loadOrderInit(orderInitCallback.initialLoad);
    }

    @Override
    public void onCancel() {
        notify(4, PaymentResult.USER_CANCEL, message);
    }

    @Override
    public void onLogout() {
        notify(3, PaymentResult.USER_LOGOUT, message);
    }

    private void notify(int resultCode, PaymentResult paymentResult, String message) {
        orderInitCallback.payCheckStand.completePay(resultCode, paymentResult, message, null);
    }
}
