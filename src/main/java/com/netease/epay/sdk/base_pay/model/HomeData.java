/*
 * Holds the cashier's pay-methods answer and publishes it into the static PayData and BaseData
 * fields. initHomeData runs the whole path: initPayMethodData copies the methods, then the amount
 * and offers are copied, and updateNowPayChooser sets PayData.nowPayChooser last. The chooser
 * reads this object's own fields plus the previous PayData.nowPayChooser, so it carries a choice
 * over from an older answer. Method and its subclasses adapt the non-card methods to IPayChooser.
 */
package com.netease.epay.sdk.base_pay.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * The pay-methods answer of the cashier: every way this order can be paid.
 */
public class HomeData {
    @SerializedName("balanceInfo")
    public BalanceInfo balanceInfo;
    /**
     * The server's order of cards decides which usable card is picked when no other rule applies.
     */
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
    @SerializedName("firstBindCardInfos")
    public ArrayList<FirstBindCardInfo> firstBindCardInfos;
    @SerializedName("specificCardInfos")
    public ArrayList<SpecificCardInfo> specificCardInfos;
    @SerializedName("largeAmountPayInfo")
    public LargeAmountPayInfo largeAmountPayInfo;
    @SerializedName("openPasswordFreeInfo")
    public OpenPasswordFreeInfo openPasswordFreeInfo;
    @SerializedName("biometricsDisplayInfo")
    public BiometricsDisplayInfo biometricsDisplayInfo;
    @SerializedName("installmentInfo")
    public InstallmentInfo installmentInfo;
    @SerializedName("deduction")
    public Deduction deduction;
    /**
     * This is the same Amount as in get_pay_amount.htm. Its init fills the BaseData amounts and
     * sets PayData.combineGetPayAmount.
     */
    @SerializedName("amount")
    public GetPayAmount.Amount amount;
    /**
     * Only balance, walletBalance, passwdFreePay and quickpay pick a method in
     * updateNowPayChooser. Any other value falls through to the first usable method.
     */
    @SerializedName("defaultPayMethod")
    public String defaultPayMethod;
    @SerializedName("defaultQuickPayId")
    public String defaultQuickPayId;
    @SerializedName("accountShowName")
    public String accountShowName;
    @SerializedName("accountMobile")
    public String accountMobile;
    @SerializedName("needQueryVerifyItem")
    public boolean needQueryVerifyItem;
    @SerializedName("orderRemainTime")
    public long orderRemainTime;
    @SerializedName("agreementInfos")
    public ArrayList<SignAgreementInfo> agreementInfos;
    @SerializedName("toBindAccounts")
    public ArrayList<BindAccount> toBindAccounts;

    /**
     * Makes this answer the cashier's: its pay methods, amounts and offers go to PayData and
     * BaseData (with the account's masked phone, where the SMS steps send their codes), and the
     * pay method to show is chosen.
     */
    public void initHomeData(FragmentActivity activity) {
        // The pay methods are copied first. The chooser at the end picks from this object's
        // fields, not from PayData.
        initPayMethodData();
        if (amount != null) {
            amount.init();
        }
        // Each offer is copied as it stands, so an offer missing from this answer sets its PayData
        // field to null.
        PayData.openPasswordFreeInfo = openPasswordFreeInfo;
        PayData.biometricsDisplayInfo = biometricsDisplayInfo;
        PayData.installmentInfo = installmentInfo;
        PayData.deduction = deduction;
        PayData.accountShowName = accountShowName;
        BaseData.accountMobile = accountMobile;
        PayData.needQueryVerifyItem = needQueryVerifyItem;
        updateNowPayChooser();
    }

    /**
     * Puts this answer's pay methods where the cashier and its chooser read them.
     */
    public void initPayMethodData() {
        PayData.balanceInfo = balanceInfo;
        // A PayCard list cannot be assigned to ArrayList<Card>, so it is copied into a new list. A
        // null list stays null.
        BaseData.cardInfos = cardInfos == null ? null : new ArrayList<Card>(cardInfos);
        PayData.ebankInfo = ebankInfo;
        PayData.walletBalanceInfo = walletBalanceInfo;
        PayData.passwdFreePayInfo = passwdFreePayInfo;
        PayData.promoteLimitDto = promoteLimitDto;
        PayData.newBindCardInfo = newBindCardInfo;
        // Unlike cardInfos, the two new-card lists are never left null; a missing list becomes
        // empty.
        PayData.firstBindCardInfos = firstBindCardInfos == null ? new ArrayList<>() : firstBindCardInfos;
        PayData.specificCardInfos = specificCardInfos == null ? new ArrayList<>() : specificCardInfos;
        PayData.largeAmountPayInfo = largeAmountPayInfo;
    }

    /**
     * Chooses the pay method to show: the one shown before when this answer still has it, else
     * the answer's default method (a card by its quick-pay id), else the first usable one.
     * With none usable the chooser stays empty and the cashier shows the pay chooser.
     */
    public void updateNowPayChooser() {
        // The method shown before belongs to the previous answer, so it is matched by kind, and
        // for cards and ebanks by id, against this answer's objects.
        IPayChooser now = PayData.nowPayChooser;
        IPayChooser chosen = null;
        if (now instanceof Card) {
            chosen = findCard(((Card) now).getBankQuickPayId());
        } else if (now instanceof BalanceInfo) {
            chosen = balanceInfo;
        } else if (now instanceof WalletBalanceInfo) {
            chosen = walletBalanceInfo;
        } else if (now instanceof PasswdFreePayInfo) {
            chosen = passwdFreePayInfo;
        } else if (now instanceof EbankInfo.Ebank && ebankInfo != null && ebankInfo.ebanks != null) {
            String bankId = ((EbankInfo.Ebank) now).bankId;
            for (EbankInfo.Ebank ebank : ebankInfo.ebanks) {
                if (chosen == null && ebank != null && bankId != null && bankId.equals(ebank.bankId)) {
                    chosen = ebank;
                }
            }
        }
        // For example, "quickpay" with defaultQuickPayId "q2" picks the card with id q2. If no
        // card has that id, the first usable card is picked instead.
        if (chosen == null && defaultPayMethod != null) {
            if ("balance".equals(defaultPayMethod)) {
                chosen = balanceInfo;
            } else if ("walletBalance".equals(defaultPayMethod)) {
                chosen = walletBalanceInfo;
            } else if ("passwdFreePay".equals(defaultPayMethod)) {
                chosen = passwdFreePayInfo;
            } else if ("quickpay".equals(defaultPayMethod) && cardInfos != null) {
                chosen = findCard(defaultQuickPayId);
                for (int i = 0; chosen == null && i < cardInfos.size(); i++) {
                    PayCard card = cardInfos.get(i);
                    if (card.isUsable()) {
                        chosen = card;
                    }
                }
            }
        }
        // The pick must still be usable. Otherwise a fixed order is scanned: wallet balance,
        // account balance, the cards, then password-free pay. For example, if the wallet is
        // unusable and the balance is USEABLE, the balance is chosen.
        if (chosen == null || !chosen.isUsable()) {
            chosen = null;
            ArrayList<IPayChooser> all = new ArrayList<>();
            // Null methods are added to the list and skipped in the loop below.
            all.add(walletBalanceInfo);
            all.add(balanceInfo);
            if (cardInfos != null) {
                all.addAll(cardInfos);
            }
            all.add(passwdFreePayInfo);
            for (IPayChooser chooser : all) {
                if (chooser != null && chooser.isUsable()) {
                    chosen = chooser;
                    break;
                }
            }
        }
        // This is null when nothing is usable.
        PayData.nowPayChooser = chosen;
    }

    /**
     * Returns the first card with an equal quick-pay id. It returns null for a null id, no cards
     * or no match.
     */
    private PayCard findCard(String quickPayId) {
        if (quickPayId == null || cardInfos == null) {
            return null;
        }
        for (PayCard card : cardInfos) {
            // PayCard's id falls back to the Card base's id when its own quickPayId is null.
            if (quickPayId.equals(card.getBankQuickPayId())) {
                return card;
            }
        }
        return null;
    }

    /**
     * Base of the pay methods below that are no card: titled, usable when "USEABLE".
     */
    abstract static class Method implements IPayChooser {
        @SerializedName("msg")
        public String msg;
        /**
         * Only the exact string USEABLE makes a method usable. Null, lower case or any other value
         * does not.
         */
        @SerializedName("useable")
        public String useable;
        @SerializedName("baseVerifyPolicy")
        public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

        @Override
        public boolean isUsable() {
            return "USEABLE".equals(useable);
        }

        /**
         * Every method here shows the default bank icon. getIconUrl returns null except in Ebank.
         */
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

    /**
     * Carries the wallet's amount and tips. balanceCombineBaseVerifyPolicy is kept apart from
     * baseVerifyPolicy, which is the list the Method accessors use.
     */
    public static class WalletBalanceInfo extends Method {
        @SerializedName("amount")
        public String amount;
        @SerializedName("tips")
        public String tips;
        @SerializedName("balanceCombineBaseVerifyPolicy")
        public ArrayList<BaseVerifyPolicy> balanceCombineBaseVerifyPolicy;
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

    /**
     * Always usable, whatever useable says. It is not among the methods updateNowPayChooser falls
     * back to.
     */
    public static class PromoteLimitDto extends Method {
        @Override
        public boolean isUsable() {
            return true;
        }

        @Override
        public String getTitle() {
            return "提升额度";
        }
    }

    /**
     * Not a chooser itself; it holds the online banks, and each Ebank in it is a chooser matched
     * by bankId.
     */
    public static class EbankInfo {
        @SerializedName("ebanks")
        public ArrayList<Ebank> ebanks;
        @SerializedName("ebankListUrl")
        public String ebankListUrl;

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

        /**
         * A chooser entry with a fixed title and no bank fields.
         */
        public static class EbankListItem extends Method {
            @Override
            public String getTitle() {
                return "更多网银";
            }
        }
    }
}
