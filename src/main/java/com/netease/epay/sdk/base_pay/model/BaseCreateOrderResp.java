package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * A created order (create_proxy_order.htm): its id, and the web page to pay it on when it has one.
 */
public class BaseCreateOrderResp {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("redirectPayUrl")
    public String redirectPayUrl;
}
