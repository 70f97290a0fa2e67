package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base_pay.model.PayingResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of passwd_free_pay.htm: the paid order, or on failure whether to toast it and the
 * guide to pay another way. rawJsonObject, routeToDefaultCashier and repeatCallInfo are read from
 * the raw body by the caller.
 */
public class ResponseResultData extends PayingResponse {
    @SerializedName("popToast")
    public boolean popToast;
    @SerializedName("payFailGuideInfo")
    public PayFailGuideInfo payFailGuideInfo;
    public transient JSONObject rawJsonObject;
    public transient boolean routeToDefaultCashier;
    public transient JSONObject repeatCallInfo;

    /**
     * A guide is shown when the answer recommends at least one other way to pay.
     */
    public boolean shouldShowFailedGuide() {
        return payFailGuideInfo != null && !payFailGuideInfo.getRecommendPayMethod().isEmpty();
    }

    public static class PayFailGuideInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("recommendPayMethod")
        public List<RecommendPayMethod> recommendPayMethod;
        @SerializedName("couponInfo")
        public CouponInfo couponInfo;

        public List<RecommendPayMethod> getRecommendPayMethod() {
            return recommendPayMethod == null ? new ArrayList<>() : recommendPayMethod;
        }
    }

    public static class RecommendPayMethod {
        @SerializedName("payMethod")
        public String payMethod;
        @SerializedName("payAmount")
        public String payAmount;
        @SerializedName("walletBalanceAction")
        public String walletBalanceAction;
        @SerializedName("desc")
        public String desc;
    }

    public static class CouponInfo {
        @SerializedName("couponId")
        public String couponId;
        @SerializedName("couponAmount")
        public String couponAmount;
    }
}
