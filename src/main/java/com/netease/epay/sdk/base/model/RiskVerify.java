package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * A verify by face that a risk check asks: the face page and its message.
 */
public class RiskVerify {
    @SerializedName("riskVerifyFaceDetectUrl")
    public String riskVerifyFaceDetectUrl;
    @SerializedName("riskVerifyFaceDetectMsg")
    public String riskVerifyFaceDetectMsg;
}
