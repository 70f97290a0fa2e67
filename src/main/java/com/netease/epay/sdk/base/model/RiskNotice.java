package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * A risk notice the payer must accept, with the token that tells the acceptance.
 */
public class RiskNotice {
    @SerializedName("riskNoticeToken")
    public String riskNoticeToken;
    @SerializedName("riskNoticeMsg")
    public String riskNoticeMsg;
}
