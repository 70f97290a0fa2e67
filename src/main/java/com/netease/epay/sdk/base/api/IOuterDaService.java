package com.netease.epay.sdk.base.api;

/**
 * The host's data tracking, offered when the SDK runs as its plugin.
 */
public interface IOuterDaService {
    void trackEvent(String eventId, String orderId, String value);
}
