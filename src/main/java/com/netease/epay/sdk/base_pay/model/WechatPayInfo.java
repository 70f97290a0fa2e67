/*
 * Gson-mapped payment option. Its title comes from a resource with a literal fallback, and
 * availability from useable. getDesp is the only method with real logic: for a usable option it
 * shows a fee message when realFee parses above zero, and the server msg otherwise. channel,
 * promotionFee, unionxOrderUrl and fold are mapped but not read in this class.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/***
 * 是否折叠, 用SerializedName标注
 */
public class WechatPayInfo implements IPayChooser {

    public static final String CHANNEL_HUIFU = "HuiFu";
    public static final String CHANNEL_EPAY = "Epay";

    @SerializedName("msg")
    public String msg;
    @SerializedName("realFee")
    public String realFee;
    @SerializedName("promotionFee")
    public String promotionFee;
    @SerializedName("useable")
    public String useable;
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("channel")
    public String channel;
    @SerializedName("unionxOrderUrl")
    public String unionxOrderUrl;

    @Override
    public String getTitle() {
        String str = LogicUtil.getStringByRes(R.string.epaysdk_pay_wechat);
        if (TextUtils.isEmpty(str)) {
            str = "微信支付";
        }
        return str;
    }

    @Override
    public String getDesp() {
        // An unusable option always shows the server msg, even when a fee is present.
        if (!isUsable()) {
            return msg;
        }
        // 因为有收取通道费的原因（realFee），所以使用不同的文案
        if (!TextUtils.isEmpty(realFee) && LogicUtil.getBigDecimalFromString(realFee).compareTo(BigDecimal.ZERO) > 0) {
            // Example: realFee "2.5" compares above zero, so the text is the resource formatted
            // with the raw string "2.5". A realFee of "0", "0.00" or empty goes to the else branch
            // and returns msg.
            String str = LogicUtil.getStringByRes(R.string.epaysdk_pay_wechat_tip, realFee);
            if (TextUtils.isEmpty(str)) {
                // The literal fallback also inserts the raw realFee string, not the parsed number.
                str = String.format("收取通道费%s元", realFee);
            }
            return str;
        } else {
            return msg;
        }
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isUsable() {
        // Exact, case-sensitive match; null or any other value makes the option unusable and sends
        // getDesp straight to msg.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_wechat;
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
