/*
 * Gson-mapped chooser entry whose title and description both come from the response,
 * bindAccountContent and msg. Only the icon is fixed in code, and availability follows useable.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class BindAccountInfo implements IPayChooser {

    @SerializedName("msg")
    public String msg;
    @SerializedName("bindAccountContent")
    public String bindAccountContent;
    @SerializedName("useable")//是否可用
    public String useable;

    @Override
    public String getTitle() {
        // No fallback here, so the title is null when the response has no bindAccountContent.
        return bindAccountContent;
    }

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
        // Exact match on "USEABLE"; null or any other value means unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bind_account_pay;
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
