package com.netease.mpay.server.response;

/**
 * A channel's pay info for an order.
 */
public class PayInfoResponse {
    public String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
