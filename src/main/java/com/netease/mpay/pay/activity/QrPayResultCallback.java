package com.netease.mpay.pay.activity;

import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The pay result of a QR code payment (QrCodePayActivity.queryPayResult): paid or failed goes to
 * the order result; while the order waits (unpaid) or the query fails, it is asked again later
 * through a PayResultRunnable; a logout ends the page. (PayResultCallback is the order load's error
 * listener; this is the QR page's own.)
 */
class QrPayResultCallback implements TaskCallback {
    static final long POLL_INTERVAL_MS = 2000;

    final QrCodePayActivity owner;
    final long payId;

    QrPayResultCallback(QrCodePayActivity owner, long payId) {
        this.owner = owner;
        this.payId = payId;
    }

    @Override
    public void onSuccess(Object result) {
        PayResultResponse response = (PayResultResponse) result;
        if (response != null && response.isSuccess()) {
            owner.payController.succeed(ChannelResultData.Destination.ORDER_RESULT);
        } else if (response != null && response.isFailed()) {
            owner.payController.fail(ChannelResultData.Destination.ORDER_RESULT, response.errorMessage);
        } else {
            queryAgain();
        }
    }

    @Override
    public void onError(TaskErrorCode code, String message) {
        if (code == TaskErrorCode.ERR_LOGOUT) {
            owner.payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, message);
        } else {
            queryAgain();
        }
    }

    private void queryAgain() {
        if (!owner.activity.isFinishing()) {
            new Handler(Looper.getMainLooper()).postDelayed(new PayResultRunnable(this), POLL_INTERVAL_MS);
        }
    }
}
