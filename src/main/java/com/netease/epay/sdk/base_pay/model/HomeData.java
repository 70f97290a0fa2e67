package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * The pay-methods answer of the cashier: every way this order can be paid.
 */
public class HomeData {
    @SerializedName("balanceInfo")
    public BalanceInfo balanceInfo;
    @SerializedName("cardInfos")
    public ArrayList<PayCard> cardInfos;
    @SerializedName("ebankInfo")
    public EbankInfo ebankInfo;
    @SerializedName("walletBalanceInfo")
    public WalletBalanceInfo walletBalanceInfo;
    @SerializedName("passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;
    @SerializedName("promoteLimitDto")
    public PromoteLimitDto promoteLimitDto;
    @SerializedName("newBindCardInfo")
    public NewBindCardInfo newBindCardInfo;
    @SerializedName("wechatPayInfo")
    public WechatPayInfo wechatPayInfo;
    @SerializedName("aliPayInfo")
    public AliPayInfo aliPayInfo;
    @SerializedName("unionPayInfo")
    public UnionPayInfo unionPayInfo;
    @SerializedName("abroadUnionPayInfo")
    public AbroadUnionPayInfo abroadUnionPayInfo;
    @SerializedName("bindAccountInfo")
    public BindAccountInfo bindAccountInfo;
    @SerializedName("splitInfo")
    public SplitInfo splitInfo;
    @SerializedName("splitLargeAmountInfo")
    public SplitLargeAmountInfo splitLargeAmountInfo;

    /**
     * Base of the pay methods below that are no card: titled, usable when "USEABLE".
     */
    abstract static class Method implements IPayChooser {
        @SerializedName("msg")
        public String msg;
        @SerializedName("useable")
        public String useable;
        @SerializedName("baseVerifyPolicy")
        public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

        @Override
        public boolean isUsable() {
            return "USEABLE".equals(useable);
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
            return baseVerifyPolicy;
        }

        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return false;
        }

        @Override
        public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList) {
            baseVerifyPolicy = baseVerifyPolicyList;
        }
    }

    public static class WalletBalanceInfo extends Method {
        @SerializedName("amount")
        public String amount;
        @SerializedName("balanceCombinePay")
        public boolean balanceCombinePay;

        @Override
        public String getTitle() {
            return "钱包余额";
        }
    }

    public static class PasswdFreePayInfo extends Method {
        @Override
        public String getTitle() {
            return "免密支付";
        }
    }

    public static class PromoteLimitDto {
        @SerializedName("msg")
        public String msg;
    }

    public static class EbankInfo {
        @SerializedName("ebanks")
        public ArrayList<Ebank> ebanks;

        public static class Ebank extends Method {
            @SerializedName("bankId")
            public String bankId;
            @SerializedName("bankName")
            public String bankName;
            @SerializedName("iconUrl")
            public String iconUrl;

            @Override
            public String getTitle() {
                return bankName;
            }

            @Override
            public String getIconUrl() {
                return iconUrl;
            }
        }

        public static class EbankListItem {
        }
    }
}
