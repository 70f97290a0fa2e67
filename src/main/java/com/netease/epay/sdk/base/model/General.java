package com.netease.epay.sdk.base.model;

/**
 * A general risk challenge: whether the server already ran a silent check, whether it verifies the
 * payer's identity, and whether the app is active.
 */
public class General {
    public boolean hasSilentCheck;
    public boolean isAuthVerify;
    public boolean appActive;
}
