/*
 * Empty IPayChooser that stands for having no pay method. It has no title, label, icon URL,
 * description, coupon or verify policies, and it always reports itself unusable.
 * PayData.getNowPayChooser maps it to "none", and PayData.getNowVerifyPolicy returns null for it.
 * Only its icon resolves, to the SDK's default bank drawable.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class PayChooserImpl implements IPayChooser {

    /**
     * Every call builds a new instance, so code should test the type rather than compare
     * references.
     */
    public static IPayChooser newInstance(){
        return new PayChooserImpl();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    /**
     * Discards the given policies, so getBaseVerifyPolicy keeps returning null.
     */
    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicies) {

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
