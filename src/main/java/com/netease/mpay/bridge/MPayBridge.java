package com.netease.mpay.bridge;

/**
 * The link to the program hosting the library. No host program registers here, so it supports
 * none of the host's features.
 */
public class MPayBridge {
    private static final MPayBridge INSTANCE = new MPayBridge();

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    public boolean supportsNcgPay() {
        return false;
    }

    public boolean isWeixinPayRegistered() {
        return false;
    }

    /**
     * Pays through the host program; with no host, the call fails at once.
     */
    public void startPay(android.app.Activity activity, String payParams, BridgeCallback callback) {
        callback.onFailed(-1, "no host program to pay through", null);
    }
}
