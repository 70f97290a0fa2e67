/*
 * Retry button of the missing-image dialog. It asks the page again with the QR info from the
 * failed response, whereas null would request a new code.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.server.response.QrCodeInfo;

class RetryClickListener implements DialogInterface.OnClickListener {

    final QrCodeFetchCallback owner;
    final QrCodeInfo qrInfo;

    RetryClickListener(QrCodeFetchCallback owner, QrCodeInfo qrInfo) {
        this.owner = owner;
        this.qrInfo = qrInfo;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        owner.page.requestQrCode(qrInfo);
    }
}
