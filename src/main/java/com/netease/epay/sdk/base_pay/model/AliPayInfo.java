/*
 * Gson-mapped payment option. Its title comes from a string resource with a literal fallback, its
 * description from msg and its availability from useable. It also maps two order-related URLs and
 * a fold flag that no method in this class reads.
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
public class AliPayInfo implements IPayChooser {

    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("unionxQueryOrderStateUrl")
    public String unionxQueryOrderStateUrl;
    @SerializedName("unionxOrderUrl")
    public String unionxOrderUrl;

    @Override
    public String getTitle() {
        String str = LogicUtil.getStringByRes(R.string.epaysdk_pay_alipay);
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank resource string still
        // ends in a non-empty title.
        if (TextUtils.isEmpty(str)) {
            str = "支付宝";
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
        // Exact, case-sensitive comparison with "USEABLE". When the response omits useable, the
        // field is null and the option is unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_alipay;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    /**
     * Nothing is stored, so getBaseVerifyPolicy keeps returning null after this call.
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
