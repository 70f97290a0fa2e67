package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * The challenge a risk check asks of the payer: a notice to accept or a verify by face.
 * fromBaseVerify marks one raised by the cashier's own verify steps.
 */
public class RiskChallengeType {
    @SerializedName("riskNotice")
    public RiskNotice riskNotice;
    @SerializedName("riskVerify")
    public RiskVerify riskVerify;
    public boolean fromBaseVerify;
}
