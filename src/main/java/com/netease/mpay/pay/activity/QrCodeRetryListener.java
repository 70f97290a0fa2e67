/*
 * Maps the page's error-handling choices after a failed QR fetch to outcomes. Retry requests a new
 * code, while fail, cancel and logout finish with codes 1, 4 and 3 and the original error message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class QrCodeRetryListener implements PayBaseActivity.PayActionListener {

    final QrCodeFetchCallback owner;
    final String message;

    QrCodeRetryListener(QrCodeFetchCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override public void onError() {
        owner.finishWithResult(1, PaymentResult.ORDER_ERROR, message);
    }

    @Override public void onRetry() {
        owner.page.requestQrCode(null);
    }

    @Override public void onCancel() {
        owner.finishWithResult(4, PaymentResult.USER_CANCEL, message);
    }

    @Override public void onLogout() {
        owner.finishWithResult(3, PaymentResult.USER_LOGOUT, message);
    }
}
