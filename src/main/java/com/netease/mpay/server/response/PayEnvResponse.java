package com.netease.mpay.server.response;

/**
 * The wallet pay's state for an order, with its price as shown.
 */
public class PayEnvResponse extends PayResultResponse {
    public String priceText;
}
