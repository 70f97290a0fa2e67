package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * A new card of a given bank style, offered to pay with by adding it.
 */
public class FirstBindCardInfo extends NewBindCardInfo {
    @SerializedName("bankStyleId")
    public String bankStyleId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("supportGateSign")
    public boolean supportGateSign;

    @Override
    public String getTitle() {
        return bankName == null ? super.getTitle() : bankName;
    }
}
