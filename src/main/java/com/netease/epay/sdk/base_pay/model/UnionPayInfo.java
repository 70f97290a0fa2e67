/*
 * Gson-mapped payment option. The title comes from a string resource with a literal fallback, the
 * description from msg and availability from useable. The advertising and fold fields are mapped,
 * but no method in this class reads them.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/***
 * 是否折叠, 用SerializedName标注
 */
public class UnionPayInfo implements IPayChooser {

    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("advertising")
    public String advertising;
    @SerializedName("fold")
    public boolean fold;

    @Override
    public String getTitle() {
        String str = LogicUtil.getStringByRes(R.string.epaysdk_pay_union_title);
        // Covers both a null and an empty lookup result, so the title is never blank.
        if (TextUtils.isEmpty(str)) {
            str = "银联";
        }
        return str;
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
        // Exact, case-sensitive match; a missing useable field leaves it null and the option
        // unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        // The icon comes only from this resource, because getIconUrl always returns null.
        return R.drawable.epaysdk_icon_union;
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
