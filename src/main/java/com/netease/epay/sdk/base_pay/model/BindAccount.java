package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account the payer's phone is bound to and may pay from; homeData is what it would pay with.
 */
public class BindAccount {
    @SerializedName("toBindAccount")
    public String toBindAccount;
    @SerializedName("toBindAccountName")
    public String toBindAccountName;
    @SerializedName("toBindCoreAccountId")
    public String toBindCoreAccountId;
    @SerializedName("toBindCoreAccountType")
    public String toBindCoreAccountType;
    public HomeData homeData;
    public boolean selected;
    public boolean expandPayMethod;
}
