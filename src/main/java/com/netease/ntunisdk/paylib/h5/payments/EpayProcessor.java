package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

/**
 * Wallet (ePay) payment: the wallet's H5 pay page opens in the cashier's own web view, which reads the result once
 * the page goes on to the callback url.
 */
public class EpayProcessor implements H5PaymentProcessor {
    @Override
    public void processPay(UniH5PayActivity activity, String payUrl, String gameId, String callbackUrl) {
        activity.loadPayPage(payUrl);
    }

    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.EPAY.getType();
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        return true;
    }
}
