/*
 * Handles the outcome of the QR preparation task for a QrCodePayPage. A response with an image is
 * shown and starts a status poller on the page. A response without one offers a retry dialog. A
 * task error goes to the page's shared error handling together with a QrCodeRetryListener, and
 * both listeners reach the page through this object.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.intent.QrCodePayParams;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrCodePayResp;
import com.netease.mpay.task.core.TaskCallback;

class QrCodeFetchCallback implements TaskCallback {

    final QrCodePayPage page;

    QrCodeFetchCallback(QrCodePayPage page) {
        this.page = page;
    }

    @Override public void onSuccess(Object data) {
        onQrCodeFetched((QrCodePayResp) data);
    }

    @Override public void onError(TaskErrorCode error, String message) {
        page.handleTaskError(error, message, new QrCodeRetryListener(this, message));
    }

    public void onQrCodeFetched(QrCodePayResp response) {
        // A missing image counts as a fetch failure even though the task succeeded; the retry
        // dialog keeps the returned QR info.
        if (response.qrCodeImage == null) {
            showRetryDialog(ResourceUtils.getString(page.activity, R.string.netease_mpay__fetch_qrcode_fail), response.qrInfo);
        } else {
            page.showQrCodeView(response);

            // The poller is an inner class of the page, so it has to be created through the page
            // instance.
            page.qrTask = page.new QrCodeStatusPoller(page.activity, response.qrInfo);
            page.qrTask.start();
        }
    }

    /**
     * Builds the result from the page's intent data and source with the given code, result and
     * message, then returns it through the page.
     */
    final void finishWithResult(int requestCode, PaymentResult result, String message) {
        page.payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, requestCode, result, message);
    }

    private void showRetryDialog(String message, QrCodeInfo qrInfo) {
        page.getAlertDialog().show(message, ResourceUtils.getString(page.activity, R.string.netease_mpay__retry), new RetryClickListener(this, qrInfo), ResourceUtils.getString(page.activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                }, false);
    }
}
