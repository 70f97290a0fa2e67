package com.netease.ntunisdk.paylib.h5.payments;

/**
 * Wallet (ePay) payment: the wallet's H5 pay page opens in the cashier's own web view, which reads the result once
 * the page goes on to the callback url.
 */
public class EpayProcessor extends H5Processor {
    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.EPAY.getType();
    }
}
