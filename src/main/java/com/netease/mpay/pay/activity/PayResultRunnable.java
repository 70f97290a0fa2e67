/*
 * Re-runs the owner's pay-result query with the pay id held by the callback.
 */
package com.netease.mpay.pay.activity;

class PayResultRunnable implements Runnable {
    final QrPayResultCallback callback;
    PayResultRunnable(QrPayResultCallback _callback) {
        callback = _callback;
    }
    @Override
    public void run() {
        callback.owner.queryPayResult(callback.payId);
    }
}
