package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

/**
 * Pays one pay type that the cashier page chose: payUrl is where the payment is made, callbackUrl where its result
 * is read afterwards.
 */
public interface H5PaymentProcessor {
    void processPay(UniH5PayActivity activity, String payUrl, String gameId, String callbackUrl);

    String getPaymentType();

    boolean checkPaymentEnvironment(Context context);
}
