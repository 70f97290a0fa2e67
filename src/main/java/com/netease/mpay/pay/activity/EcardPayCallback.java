package com.netease.mpay.pay.activity;

import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayCheckTask;
import com.netease.mpay.widget.MessageDialog;

/**
 * Hears whether the account may pay by e-card (PayCheckTask): allowed goes on to the e-card page;
 * refused is an error with the check's message; a failed task goes through the page's error
 * handling (RetryEcardListener).
 */
class EcardPayCallback implements PayCheckTask.PayCheckListener, TaskCallback<Object> {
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

    /**
     * The e-card deposit page's task (EcardPayTask): a card taken goes on to the order result; a
     * failed one goes through the page's error handling, where the card can be typed again.
     */
    EcardPayCallback(PayBaseActivity payActivity) {
        this(payActivity, null, null, null);
    }

    @Override
    public void onSuccess(Object result) {
        payActivity.payController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
    }

    @Override
    public void onError(TaskCallback.TaskErrorCode errorCode, final String errorDesc) {
        payActivity.handleTaskError(errorCode, errorDesc, false, new PayBaseActivity.PayActionListener() {
            @Override
            public void onError() {
                new MessageDialog(payActivity.activity).showToast(errorDesc);
            }

            @Override
            public void onRetry() {
                new MessageDialog(payActivity.activity).showToast(errorDesc);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLogout() {
                payActivity.payController.exitTo(ChannelResultData.Destination.ORDER_RESULT, errorDesc);
            }
        });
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
