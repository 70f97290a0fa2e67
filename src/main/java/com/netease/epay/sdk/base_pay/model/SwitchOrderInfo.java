package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The order and session cookie of the account switched to (switch_account_and_pay.htm).
 */
public class SwitchOrderInfo {
    @SerializedName("switchOrderId")
    public String switchOrderId;
    @SerializedName("switchAccountEpayCookie")
    public String switchAccountEpayCookie;
}
