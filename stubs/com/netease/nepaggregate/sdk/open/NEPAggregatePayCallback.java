/*
 * Stand-in for the aggregate pay SDK's callback (the maker's SDK, not rebuilt).
 */
package com.netease.nepaggregate.sdk.open;

public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
