package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A bank's card form (get_payGate_info_by_bank.htm): what it asks and the agreements of signing.
 */
public class BankPayGateInfo implements Serializable {
    @SerializedName("payGateInfo")
    public PayGateInfo payGateInfo;
    @SerializedName("signAgreementInfos")
    public List<SignAgreementInfo> signAgreementInfos;
}
