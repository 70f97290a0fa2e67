package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a bank's new card may be bound and pay in one step (is_support_bind_pay.htm).
 */
public class IsSupportBindPay {
    @SerializedName("isSupport")
    public boolean isSupport;
}
