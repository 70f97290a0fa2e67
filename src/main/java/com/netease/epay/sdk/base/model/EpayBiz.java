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

    /**
     * The business a card bound here is bound for, as the server names it.
     */
    default String getBindCardEpayBizType() {
        return String.valueOf(type());
    }
}
