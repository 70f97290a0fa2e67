package com.netease.mpay.pay.activity;

import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayCheckTask;

/**
 * Hears whether the account may pay by e-card (PayCheckTask): allowed goes on to the e-card page;
 * refused is an error with the check's message; a failed task goes through the page's error
 * handling (RetryEcardListener).
 */
class EcardPayCallback implements PayCheckTask.PayCheckListener {
    final PayBaseActivity payActivity;
    final PayBaseActivity.PayCallback callback;
    final PayIntent payIntent;
    final String payKey;

    EcardPayCallback(PayBaseActivity payActivity, PayBaseActivity.PayCallback callback, PayIntent payIntent, String payKey) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.payIntent = payIntent;
        this.payKey = payKey;
    }

    @Override
    public void onResult(PayResultResponse result) {
        callback.onError(result.errorMessage);
    }

    @Override
    public void onEmptyResult() {
        payActivity.payByChannel(payIntent, payKey, callback);
    }

    @Override
    public void onCheckError(TaskCallback.TaskErrorCode errorCode, String errorDesc) {
        payActivity.handleTaskError(errorCode, errorDesc, new RetryEcardListener(this, payKey));
    }
}
