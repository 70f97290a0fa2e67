/*
 * Fixed chooser entry with no fields. It has a constant title and icon, is always usable, and
 * returns null or false for description, label, coupon and policies. So it can join the option
 * list without any server data.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class SwitchAccountInfo implements IPayChooser {

    @Override
    public String getTitle() {
        return "切换付款账号支付";
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isUsable() {
        // Always true, so this entry is never reported as unusable.
        return true;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_switch_account;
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
