/*
 * Holds one checkout's state in static fields that any caller can read and write: the chosen pay
 * method, verification progress, combined-payment choices, fingerprint flags and bind-card data.
 * resetData returns almost all of these to null, false, zero or new empty lists. The helpers below
 * only read that state. They turn nowPayChooser into a pay-method string, pick the card or balance
 * for a combined payment, fetch the current verify policy, and write combined-pay and biometrics
 * entries into request JSON.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.LargeAmountPayInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.OpenPasswordFreeInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.base_pay.model.SplitLargeAmountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayData {

    public static BiometricsDisplayInfo biometricsDisplayInfo;
    public static CheckBindMobileInfo checkBindMobileInfo;
    public static String[] baseVerifyItemList;
    public static String mainOrderId;
    public static String mainAccountId;
    /**
     * resetData gives these two lists new instances rather than clearing them, so a reference
     * taken earlier keeps its old entries.
     */
    public static List<String> pwdInputTimeStamps = new ArrayList<>();
    public static List<String> pwdDelTimeStamps = new ArrayList<>();

    /**
     * Like the timestamp lists, resetData replaces these lists with new ones instead of emptying
     * them in place.
     */
    public static List<FirstBindCardInfo> firstBindCardInfos = new ArrayList<>();
    public static List<SpecificCardInfo> specificCardInfos = new ArrayList<>();


    public static VerifyPolicys.RiskVerifyDataCollectInfo riskVerifyDataCollectInfo;
    /**
     * Index into nowPayChooser's policy list that getNowVerifyPolicy reads. That method does no
     * bounds check, so it must stay below the list size.
     */
    public static int nowVerifyPolicyIndex;
    public static String nowBaseVerifyItem;

    public static SwitchAccountPermit switchAccountPermit;
    public static String h5PaymentUrl;
    public static List<String> payMethods;
    public static OpenPasswordFreeInfo openPasswordFreeInfo;
    public static NewBindCardInfo newBindCardInfo;

    // 分期数据
    public static InstallmentInfo installmentInfo;
    public static BalanceInfo balanceInfo;
    public static HomeData.EbankInfo ebankInfo;
    public static Deduction deduction;
    // 首页促销信息
    public static HomeData.PromoteLimitDto promoteLimitDto;


    public static String accountShowName;
    public static ArrayList<BindAccount> toBindAccounts;
    public static boolean openAutoRenewalSilent;

    public static ArrayList<PayCard> combineCardInfos;
    public static GetPayAmount.Amount combineGetPayAmount;
    public static BalanceInfo combineBalanceInfo;
    /**
     * A null or empty value means the combined payment uses balance. Otherwise it names the card
     * that getCombineCardInfo looks for in combineCardInfos.
     */
    public static String combineQuickPayId;
    public static HomeData.PasswdFreePayInfo passwdFreePayInfo;
    public static HomeData.WalletBalanceInfo walletBalanceInfo;
    public static LargeAmountPayInfo largeAmountPayInfo;

    public static String lastCheckPhonePayMethodTag;
    public static boolean isUseFingerprintOnce;
    public static boolean isOpenFingerprintPay;
    public static boolean isCanUseFingerprintPay;
    public static boolean isCanSetFingerprintPay;
    public static IParamsCallback todoFingerRequest;
    public static boolean needQueryVerifyItem;
    // 收银台使用的支付渠道
    public static IPayChooser nowPayChooser;
    public static PrepayInfo prepayInfo;
    public static boolean useBankJifenAsDefault;
    /**
     * resetData never touches this field, so it keeps its value across resets.
     */
    public static PayingResponse payingResp;


    /**
     * Clears the per-checkout state. Booleans go to false, the index to 0, lists to new empty
     * lists, and most references to null; payingResp is left as it is.
     */
    public static void resetData() {
        ebankInfo = null;
        balanceInfo = null;
        deduction = null;
        isUseFingerprintOnce = false;
        isOpenFingerprintPay = false;
        isCanUseFingerprintPay = false;
        isCanSetFingerprintPay = false;
        todoFingerRequest = null;
        promoteLimitDto = null;
        nowPayChooser = null;
        nowVerifyPolicyIndex = 0;
        baseVerifyItemList = null;
        nowBaseVerifyItem = null;
        mainOrderId = null;
        mainAccountId = null;
        pwdInputTimeStamps = new ArrayList<>();
        pwdDelTimeStamps = new ArrayList<>();

        prepayInfo = null;
        // This is a static on PrepayInfo, and it is restored to true rather than cleared.
        PrepayInfo.selected = true;
        lastCheckPhonePayMethodTag = null;
        useBankJifenAsDefault = false;
        newBindCardInfo = null;
        firstBindCardInfos = new ArrayList<>();
        specificCardInfos = new ArrayList<>();
        switchAccountPermit = null;
        h5PaymentUrl = null;
        installmentInfo = null;
        payMethods = null;
        openPasswordFreeInfo = null;
        accountShowName = null;
        toBindAccounts = null;
        checkBindMobileInfo = null;
        openAutoRenewalSilent = false;
        combineCardInfos = null;
        combineQuickPayId = null;
        combineGetPayAmount = null;
        combineBalanceInfo = null;
        passwdFreePayInfo = null;
        walletBalanceInfo = null;
        biometricsDisplayInfo = null;
        largeAmountPayInfo = null;
        needQueryVerifyItem =false;
        riskVerifyDataCollectInfo = null;
    }

    /**
     * Marks the request as walletBalanceCombinePay. combinePayMethod becomes "quickpay" when a
     * card id is set, otherwise "balance". The two amounts are added only when their info objects
     * exist. quickPayId is passed unchanged even when null or empty.
     */
    public static void jsonPutWalletBalanceCombinePayMethod(JSONObject jsonObject) {
        LogicUtil.jsonPut(jsonObject, "payMethod", "walletBalanceCombinePay");
        LogicUtil.jsonPut(jsonObject, "combinePayMethod", TextUtils.isEmpty(combineQuickPayId) ? "balance" : "quickpay");
        if (walletBalanceInfo != null)
            LogicUtil.jsonPut(jsonObject, "walletBalanceAmount", walletBalanceInfo.amount);
        if (combineBalanceInfo != null)
            LogicUtil.jsonPut(jsonObject, "balanceAmount", combineBalanceInfo.amount);
        LogicUtil.jsonPut(jsonObject, "quickPayId", combineQuickPayId);
    }


    /**
     * Does nothing unless both the target JSON and biometricsDisplayInfo exist. It nests an object
     * under operateBiometrics whose switch comes from defaultStatus and whose type is always
     * FINGER_PRINT.
     */
    public static void addBiometricsInfo(JSONObject json) {
        if (json != null && biometricsDisplayInfo != null) {
            JSONObject biometricsInfo = new JSONObject();
            LogicUtil.jsonPut(biometricsInfo, "biometricsSwitch", biometricsDisplayInfo.defaultStatus);
            LogicUtil.jsonPut(biometricsInfo, "biometricsType", "FINGER_PRINT");
            LogicUtil.jsonPut(json, "operateBiometrics", biometricsInfo);
        }
    }

    /**
     * Returns the card whose bank quick-pay id equals combineQuickPayId, falling back to the first
     * card. For cards [A, B]: an id of B gives B, while C or null gives A. A null or empty list is
     * reported with code EP1976 and yields null.
     */
    public static PayCard getCombineCardInfo() {
        if (combineCardInfos == null || combineCardInfos.isEmpty()) {
            ExceptionUtil.uploadSentry("EP1976", "组合支付 cardInfos is null");
            return null;
        }
        for (int i = 0; i < combineCardInfos.size(); i++) {
            if (combineCardInfos.get(i).getBankQuickPayId().equals(combineQuickPayId)) {
                return combineCardInfos.get(i);
            }
        }
        return combineCardInfos.get(0);
    }

    /**
     * Picks the balance only when combineBalanceInfo exists and combineQuickPayId is null; every
     * other case goes to the card lookup. This test is for null, not emptiness, so an empty-string
     * id with a balance present still resolves to a card.
     */
    public static IPayChooser getNowCombinePayChooser() {
        if (combineBalanceInfo == null || combineQuickPayId != null) {
            return getCombineCardInfo();
        } else {
            return combineBalanceInfo;
        }
    }


    /**
     * True only when the balance chooser is selected, it allows combining, and a non-empty card id
     * is set. Combining with a balance alone does not count.
     */
    public static boolean selectBalanceCombinePay() {
        if (nowPayChooser instanceof BalanceInfo) {
            BalanceInfo info = (BalanceInfo) nowPayChooser;
            if (info.balanceCombinePay && !TextUtils.isEmpty(PayData.combineQuickPayId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the wallet-balance chooser allows combining and at least one partner exists,
     * either a non-empty card id or a combine balance. It is false only when both are missing.
     */
    public static boolean selectWalletBalanceCombinePay() {
        if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            HomeData.WalletBalanceInfo info = (HomeData.WalletBalanceInfo) nowPayChooser;
            if (info.balanceCombinePay && !(TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The instanceof checks run in order, so a chooser that matches more than one type gets the
     * first matching label. The placeholder PayChooserImpl maps to "none", and null or any other
     * type maps to null.
     */
    public static String getNowPayChooser() {
        if (nowPayChooser instanceof BalanceInfo) {
            if (selectBalanceCombinePay()) {
                return "balanceCombinePay";
            }
            return "balance";
        } else if (nowPayChooser instanceof Card) {
            return "quickpay";
        } else if (nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            return "ebank";
        } else if (nowPayChooser instanceof SplitInfo) {
            return "splitPay";
        } else if (nowPayChooser instanceof SplitLargeAmountInfo) {
            return "splitLargeAmountPay";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            if (selectWalletBalanceCombinePay()) {
                return "walletBalanceCombinePay";
            }
            return "walletBalance";
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            return "passwdFreePay";
        } else if (nowPayChooser instanceof PayChooserImpl) {
            return "none";
        }
        return null;
    }

    /**
     * Returns null when the chooser has no policies. Otherwise it returns the entry at
     * nowVerifyPolicyIndex.
     */
    public static BaseVerifyPolicy getNowVerifyPolicy() {
        ArrayList<BaseVerifyPolicy> policies = nowPayChooser.getBaseVerifyPolicy();
        if (selectWalletBalanceCombinePay() && TextUtils.isEmpty(combineQuickPayId) && combineBalanceInfo != null)//无快捷的组合支付
            policies = walletBalanceInfo.balanceCombineBaseVerifyPolicy;
        if (policies == null || policies.isEmpty()) return null;
        return policies.get(nowVerifyPolicyIndex);
    }

    /**
     * Only these five exact names count, and case matters. Comparing from the literals means a
     * null name gives false.
     */
    public static boolean isSMSVerifyPolicy(String name) {
        return "SMS".equals(name)
                || "MOBILE_SMS".equals(name)
                || "QUICK_PAY_SMS".equals(name)
                || "MOBILE_VVC".equals(name)
                || "QUICK_PAY_VVC".equals(name);
    }
}
