/*
 * A bound card parsed by its JSON names and shown as a pay choice: the title joins bank name and
 * card tail, it can be chosen only when useable is "USEABLE", and its verify policies can be
 * replaced.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A bound bank card (quick pay), as the pay-methods answer lists it.
 */
public class Card implements IPayChooser {
    @SerializedName("bankQuickPayId")
    public String bankQuickPayId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("bankCheck")
    public int bankCheck;
    @SerializedName("cardNoTail")
    public String cardNoTail;
    @SerializedName("mobilePhone")
    public String mobilePhone;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("msg")
    public String msg;
    @SerializedName("couponInfo")
    public String couponInfo;
    @SerializedName("useable")
    public String useable;
    @SerializedName("baseVerifyPolicy")
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public boolean isUsable() {
        // Any other value, null included, makes the card unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public int getIconDefaultRes() {
        return 0;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getTitle() {
        // e.g. bankName "X" with cardNoTail "1234" gives "X(1234)"; without a tail only the bank
        // name shows.
        return cardNoTail == null ? bankName : bankName + "(" + cardNoTail + ")";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        // A bound card never reports a password-free limit coupon.
        return false;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList) {
        // Keeps the passed list itself, so later changes to that list show through here.
        baseVerifyPolicy = baseVerifyPolicyList;
    }
}
