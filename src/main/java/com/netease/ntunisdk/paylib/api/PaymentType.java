package com.netease.ntunisdk.paylib.api;

/**
 * The kinds of payment UniPaymentSDK has a strategy for.
 */
public enum PaymentType {
    H5
}
