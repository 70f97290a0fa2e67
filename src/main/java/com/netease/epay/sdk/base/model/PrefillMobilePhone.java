package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The phone to prefill in a card form (get_prefill_mobile_phone.htm), or a bound card's phone
 * (phoneType "QuickPay" with its quickPayId).
 */
public class PrefillMobilePhone implements Serializable {
    @SerializedName("mobilePhone")
    public String mobilePhone;
    @SerializedName("phoneType")
    public String phoneType;
    @SerializedName("quickPayId")
    public String quickPayId;
}
