package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

/**
 * Retry of the QR page's "fetch failed" dialog: the code is loaded again from the link the failed
 * load got.
 */
class RetryListener implements DialogInterface.OnClickListener {
    final QrCodeCallback owner;
    final String desc;

    RetryListener(QrCodeCallback owner, String desc) {
        this.owner = owner;
        this.desc = desc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.loadQrCode(desc, owner.index);
    }
}
