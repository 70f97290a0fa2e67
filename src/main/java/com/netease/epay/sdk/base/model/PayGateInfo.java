package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a bank's card form asks: the CVV2 and the expiry period (credit cards). Asked by a card's
 * number, it also tells the card's bank and whether it is a credit card.
 */
public class PayGateInfo implements Serializable {
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("isCredit")
    public boolean isCredit;
    @SerializedName("isNeedCvv2")
    public boolean isNeedCvv2;
    @SerializedName("showPeriod")
    public boolean showPeriod;
}
