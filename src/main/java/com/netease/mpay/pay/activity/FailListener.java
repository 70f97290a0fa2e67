package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.ChannelResultData;

/**
 * The user's answer to a failed QR code load (handleTaskError): retry loads a new code; give up,
 * cancel and logout end the page at the order result with the load's message.
 */
class FailListener implements PayBaseActivity.PayActionListener {
    final QrCodeCallback owner;
    final String desc;

    FailListener(QrCodeCallback owner, String desc) {
        this.owner = owner;
        this.desc = desc;
    }

    @Override
    public void onError() {
        owner.owner.payController.fail(ChannelResultData.Destination.ORDER_RESULT, desc);
    }

    @Override
    public void onRetry() {
        owner.owner.loadQrCode(null, owner.index);
    }

    @Override
    public void onCancel() {
        owner.owner.payController.navigate(ChannelResultData.Destination.ORDER_RESULT);
    }

    @Override
    public void onLogout() {
        owner.owner.payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, desc);
    }
}
