package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.ChannelResultData;

/**
 * Cancel of the QR page's "fetch failed" dialog: the user gives up, back to the order result.
 */
class CancelListener implements DialogInterface.OnClickListener {
    final QrCodeCallback owner;

    CancelListener(QrCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.payController.navigate(ChannelResultData.Destination.ORDER_RESULT);
    }
}
