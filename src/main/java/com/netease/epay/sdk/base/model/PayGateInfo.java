package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a bank's card form asks: the CVV2 and the expiry period (credit cards).
 */
public class PayGateInfo implements Serializable {
    @SerializedName("isNeedCvv2")
    public boolean isNeedCvv2;
    @SerializedName("showPeriod")
    public boolean showPeriod;
}
