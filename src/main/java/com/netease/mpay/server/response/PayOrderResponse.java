package com.netease.mpay.server.response;

/**
 * The wallet's order for an order: its id, the wallet account that pays it, the product line it
 * is paid under, an H5 cashier address when the wallet pays on the web; and the price as shown.
 */
public class PayOrderResponse {
    public String epayOrderId;
    public String epayAccount;
    public int bizType;
    public String h5PayUrl;
    public String priceText;
}
