/*
 * Receives a payment's outcome: success or ErrorResult failure.
 */
package com.netease.ntunisdk.paylib.api;

public interface PaymentCallback {
    void onSuccess(PaymentResult result);

    void onFailure(ErrorResult result);
}
