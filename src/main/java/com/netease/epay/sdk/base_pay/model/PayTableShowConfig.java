package com.netease.epay.sdk.base_pay.model;

import java.math.BigDecimal;

/**
 * What the cashier's screens show for the chosen pay method: the amounts and discounts, the pay
 * method's text, the installment and account-switch parts (worked out by PayTableShowConfigHelper).
 */
public class PayTableShowConfig {
    public BigDecimal realPayAmount;
    public BigDecimal orderAmount;
    public boolean showOrderAmount;
    public boolean showDiscount;
    public String discountDesc;
    public String payReturnCouponDesc;
    public String bankCardDesc;
    public String showPayTips;
    public String ebankCardLabel;
    public boolean showInstallmentInfo;
    public String installmentInfo;
    public String installmentDetail;
    public String agreementUrl;
    public boolean showSwitchAccount;
    public boolean canSwitchAccount;
    public String currentAccount;
    public String switchAccountDesc;
    /** The switch arrow's text; PayUiHelper keeps this one while another account than the main one pays. */
    public int switchAccountArrowRes = com.netease.epay.sdk.base_pay.R.string.epaysdk_switch_pay_account;
}
