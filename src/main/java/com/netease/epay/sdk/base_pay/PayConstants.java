/*
 * The discounts the payer has chosen for this pay (red packets, vouchers, promotions marked in
 * PayData.deduction) and the installment's pay method infos, as pay.htm sends them.
 */
package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base_pay.model.Deduction;

import java.util.List;

public class PayConstants {

    private static String selectedId(List<Deduction.Item> items) {
        if (items == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (Deduction.Item item : items) {
            if (item != null && item.isMark && item.id != null) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(item.id);
            }
        }
        return ids.length() == 0 ? null : ids.toString();
    }

    public static String getSelectedRedPaperId() {
        return PayData.deduction == null ? null : selectedId(PayData.deduction.hongbaos);
    }

    public static String getSelectedVoucherId() {
        return PayData.deduction == null ? null : selectedId(PayData.deduction.vouchers);
    }

    public static String getSelectedPromotionId() {
        return PayData.deduction == null ? null : selectedId(PayData.deduction.promotions);
    }

    public static String getPayMethodInfos() {
        return PayData.installmentInfo == null ? null : PayData.installmentInfo.payMethodInfos;
    }

    /**
     * Forgets the chosen discounts, whose choice belongs to the pay method that was left.
     */
    public static void resetMarkFlag() {
        if (PayData.deduction == null) {
            return;
        }
        for (List<Deduction.Item> items : java.util.Arrays.asList(PayData.deduction.hongbaos,
                PayData.deduction.vouchers, PayData.deduction.promotions)) {
            if (items != null) {
                for (Deduction.Item item : items) {
                    item.isMark = false;
                }
            }
        }
    }
}
