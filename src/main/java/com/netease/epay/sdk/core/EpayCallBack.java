package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * The product's callback: the SDK's result when it exits.
 */
public interface EpayCallBack {
    void result(EpayEvent event);
}
