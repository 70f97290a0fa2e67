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
}
