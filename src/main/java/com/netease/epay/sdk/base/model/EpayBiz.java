package com.netease.epay.sdk.base.model;

/**
 * A product line using the SDK.
 */
public interface EpayBiz {
    int type();
}
