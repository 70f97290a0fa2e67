/*
 * Describes one payment option for the payment chooser, filled by Gson through the serialized
 * names. Its title, label and icon are fixed in code, and only the description and availability
 * come from the response. The methods are read-only views over the fields, and the
 * verification-policy pair holds no state.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/***
 * 是否折叠, 用SerializedName标注
 */
public class AbroadUnionPayInfo implements IPayChooser {

    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("bankId")
    public String bankId;

    @Override
    public String getTitle() {
        return "银联在线支付";
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getLabel() {
        return "仅支持海外银行卡";
    }

    @Override
    public boolean isUsable() {
        // Availability is an exact, case-sensitive match on "USEABLE". A null, lowercase or any
        // other value makes the option unusable.
        return "USEABLE".equals(useable);
    }


    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_union_abroad_pay;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    /**
     * The list is discarded, so getBaseVerifyPolicy returns null for this option whatever is
     * passed in.
     */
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
