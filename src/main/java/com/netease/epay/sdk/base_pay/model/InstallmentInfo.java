package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The installment plan of an installment pay: its text, details, agreement and the pay method
 * infos sent with pay.htm.
 */
public class InstallmentInfo {
    @SerializedName("installmentInfo")
    public String installmentInfo;
    @SerializedName("installmentDetail")
    public String installmentDetail;
    @SerializedName("agreementUrl")
    public String agreementUrl;
    @SerializedName("payMethodInfos")
    public String payMethodInfos;
}
