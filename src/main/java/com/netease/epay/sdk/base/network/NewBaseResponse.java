package com.netease.epay.sdk.base.network;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.List;

/**
 * The common part of every answer: its result code ("000000" is success) and text.
 */
public class NewBaseResponse<T> {
    @SerializedName("operationResp")
    public String retcode;
    @SerializedName("detailMsg")
    public String retdesc;
    @SerializedName("suggestActions")
    public List<SuggestAction> suggestActions;
    @SerializedName("quickPayId")
    public String quickPayId;
    @SerializedName("allowSwitchVerifyItem2FaceDetect")
    public boolean allowSwitchVerifyItem2FaceDetect;
    @SerializedName("riskType")
    public RiskChallengeType riskType;
    @SerializedName("flagAuthCodeEffective")
    public boolean flagAuthCodeEffective;
    /** The failed answer's body as the request's callback reads it. */
    public transient T result;

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public boolean isSuccess() {
        return "000000".equals(retcode);
    }
}
