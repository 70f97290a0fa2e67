package com.netease.mpay.server.response;

/**
 * An order's details, with its price as shown.
 */
public class PayDetailResponse {
    public String productName;
    public String price;
    public String priceText;
}
