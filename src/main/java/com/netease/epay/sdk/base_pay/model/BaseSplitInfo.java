/*
 * Shared base for payment options that map msg, usable and redirectUrl from JSON. It implements
 * every chooser method except getTitle, so a subclass must supply a title. It may also override
 * the defaults: no label, no icon URL, icon resource 0 and no coupon.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

public abstract class BaseSplitInfo implements IPayChooser {

    @SerializedName("msg")
    public String msg;

    /**
     * Mapped from the JSON key "usable", not "useable" as in the other option models, yet isUsable
     * still compares the value with "USEABLE".
     */
    @SerializedName("usable")
    public String usable;

    @SerializedName("redirectUrl")
    public String redirectUrl;


    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isUsable() {
        return "USEABLE".equals(usable);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        // 0 is the no-resource value; a subclass that wants a default icon must override this.
        return 0;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicy) {

    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

}
