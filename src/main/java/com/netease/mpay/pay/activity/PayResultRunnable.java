package com.netease.mpay.pay.activity;

class PayResultRunnable implements Runnable {
    final PayResultCallback callback;
    PayResultRunnable(PayResultCallback _callback) {
        callback = _callback;
    }
    @Override
    public void run() {
        // Each run repeats the owner's query for the same payId.
        callback.owner.queryPayResult(callback.payId);
    }
}
