package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * A bank card's points that may pay part of the order; isMark when the payer chose to use them.
 */
public class BankJifenDto {
    @SerializedName("jifenId")
    public String jifenId;
    @SerializedName("jifenAmount")
    public String jifenAmount;
    @SerializedName("isMark")
    public boolean isMark;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "jifenId", jifenId);
        LogicUtil.jsonPut(json, "jifenAmount", jifenAmount);
        LogicUtil.jsonPut(json, "isMark", isMark);
        return json;
    }
}
