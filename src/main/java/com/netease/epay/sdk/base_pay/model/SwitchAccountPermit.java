package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the payer may switch to another account for this pay (query_switch_account_permit.htm).
 */
public class SwitchAccountPermit {
    @SerializedName("switchable")
    public boolean switchable;
    @SerializedName("disableReason")
    public String disableReason;
    @SerializedName("smsUseable")
    public boolean smsUseable;
    @SerializedName("nonce")
    public String nonce;
}
