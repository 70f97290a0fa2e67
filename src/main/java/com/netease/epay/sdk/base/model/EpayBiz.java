package com.netease.epay.sdk.base.model;

/**
 * A product line using the SDK.
 */
public interface EpayBiz {
    /**
     * The plain pay business, the one the SDK falls back to.
     */
    EpayBiz ORIGINAL_BIZ = () -> 801;

    int type();
}
