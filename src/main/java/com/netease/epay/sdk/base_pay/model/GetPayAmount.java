/*
 * Holds the amounts returned for the chosen pay method and publishes them into shared static
 * state. initAmountData is the entry point and hands off to Amount.init. Amount.init parses the
 * display and original amounts into BaseData, copies the coupon texts and records itself as
 * PayData.combineGetPayAmount.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base_pay.PayData;

import java.math.BigDecimal;

/**
 * The amounts of the order for the chosen pay method (get_pay_amount.htm).
 */
public class GetPayAmount {
    @SerializedName("amount")
    public Amount amount;

    /**
     * Makes these amounts the cashier's: the order amount shown and the combine pay's split.
     */
    public void initAmountData() {
        // When the answer has no amount object, the amounts from earlier stay in place.
        if (amount == null) {
            return;
        }
        amount.init();
    }

    public static class Amount {
        @SerializedName("orderAmount")
        public String orderAmount;
        @SerializedName("displayPayOrderAmount")
        public String displayPayOrderAmount;
        @SerializedName("displayBalanceAmount")
        public String displayBalanceAmount;
        @SerializedName("displayQuickPayAmount")
        public String displayQuickPayAmount;
        @SerializedName("orderCouponDesc")
        public String orderCouponDesc;
        @SerializedName("payReturnCouponDesc")
        public String payReturnCouponDesc;

        public void init() {
            // Each amount is replaced only when present. A non-numeric string makes new BigDecimal
            // throw NumberFormatException.
            if (displayPayOrderAmount != null) {
                BaseData.orderAmount = new BigDecimal(displayPayOrderAmount);
            }
            if (orderAmount != null) {
                BaseData.originalAmount = new BigDecimal(orderAmount);
            }
            // The coupon texts are copied even when null, which clears any earlier text.
            BaseData.orderCouponDesc = orderCouponDesc;
            BaseData.payReturnCouponDesc = payReturnCouponDesc;
            PayData.combineGetPayAmount = this;
        }
    }
}
