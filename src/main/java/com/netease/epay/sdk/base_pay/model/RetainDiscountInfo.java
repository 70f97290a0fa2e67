package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the stay dialog offers to keep the payer (get_order_retention_coupon.htm): a text, a coupon
 * or a picture, with its title and button texts.
 */
public class RetainDiscountInfo {
    @SerializedName("popType")
    public String popType;
    @SerializedName("popTitle")
    public String popTitle;
    @SerializedName("popText")
    public String popText;
    @SerializedName("retentionCouponAmount")
    public String retentionCouponAmount;
    @SerializedName("retentionCouponText")
    public String retentionCouponText;
    @SerializedName("amountSymbol")
    public String amountSymbol;
    @SerializedName("pictureUrl")
    public String pictureUrl;
    @SerializedName("pictureLoadFailText")
    public String pictureLoadFailText;
    @SerializedName("abandonPayButtonText")
    public String abandonPayButtonText;
    @SerializedName("continuePayButtonText")
    public String continuePayButtonText;

    public boolean hasAmountSymbol() {
        return !"N".equalsIgnoreCase(amountSymbol);
    }

    /**
     * True when the offer is of a kind the dialog can show.
     */
    public boolean isValid() {
        return "TEXT".equals(popType) || "COUPON".equals(popType) || "PICTURE".equals(popType);
    }
}
