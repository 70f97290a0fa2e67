package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of pay.htm: the paid order.
 */
public class PayingResponse {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("payAmount")
    public String payAmount;
}
