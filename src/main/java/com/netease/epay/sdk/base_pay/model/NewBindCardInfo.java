/*
 * Chooser entry whose fields carry no SerializedName, so any Gson mapping would use the field
 * names as keys. The title comes from a resource with no fallback. couponInfo and
 * passwordFreePaymentLimit are passed straight through the chooser methods, and availability lives
 * in isEnable.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class NewBindCardInfo implements IPayChooser {

    public String msg;
    public String useable;
    public String couponInfo;
    public boolean passwordFreePaymentLimit;

    @Override
    public String getTitle() {
        // Unlike the other titles there is no empty check, so whatever the resource lookup returns
        // is shown as is.
        return LogicUtil.getStringByRes(R.string.epaysdk_pay_with_new_card);
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getLabel() {
        return null;
    }

    /**
     * Holds the availability rule, and isUsable delegates to it, so a change here changes both.
     */
    public boolean isEnable() {
        return "USEABLE".equals(useable);
    }

    @Override
    public boolean isUsable() {
        return isEnable();
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_card_pay;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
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
        // Returns the plain flag, which is false until something sets it.
        return passwordFreePaymentLimit;
    }

}
