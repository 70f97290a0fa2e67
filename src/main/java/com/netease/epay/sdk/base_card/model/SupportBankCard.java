package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

/**
 * A card type a bank binds by one key: debit ("DEBIT") or credit ("CREDIT").
 */
public class SupportBankCard {
    public String bankId;
    public String bankName;
    public String cardType;
    public String iconUrl;
    public boolean maintain;
    public boolean defaultSelect;
    /** The bank signs the card on its own page (the bank form). */
    public boolean supportGateSign;
    public SignAgreementInfo agreementInfo;
    public CouponInfo couponInfo;

    public String getBankTypeName() {
        return "CREDIT".equals(cardType) ? "信用卡" : "储蓄卡";
    }

    /**
     * The other card type's name, offered when this one cannot be bound.
     */
    public String getChangeCardType() {
        return "CREDIT".equals(cardType) ? "储蓄卡" : "信用卡";
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public static class CouponInfo {
        public String amountDesc;
    }
}
