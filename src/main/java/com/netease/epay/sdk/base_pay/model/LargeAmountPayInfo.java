package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * Paying a large amount on the bank's web page (redirectUrl).
 */
public class LargeAmountPayInfo implements IPayChooser {
    @SerializedName("redirectUrl")
    public String redirectUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("msg")
    public String msg;

    @Override
    public boolean isUsable() {
        return redirectUrl != null;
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
        return title == null ? "大额支付" : title;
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
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList) {
    }
}
