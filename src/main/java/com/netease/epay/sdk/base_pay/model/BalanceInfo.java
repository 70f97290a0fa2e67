package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * The account balance as a pay method.
 */
public class BalanceInfo implements IPayChooser {
    @SerializedName("amount")
    public String amount;
    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("balanceCombinePay")
    public boolean balanceCombinePay;
    @SerializedName("needPaySign")
    public boolean needPaySign;
    @SerializedName("baseVerifyPolicy")
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    @Override
    public boolean isUsable() {
        return "USEABLE".equals(useable);
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return "账户余额";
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
        return null;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList) {
        baseVerifyPolicy = baseVerifyPolicyList;
    }
}
