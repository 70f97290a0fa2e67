package com.netease.epay.sdk.base.model;

/**
 * A fingerprint challenge: whether the account may pay by fingerprint.
 */
public class FingerprintDto {
    public boolean isCanUseFingerprintPay;
}
