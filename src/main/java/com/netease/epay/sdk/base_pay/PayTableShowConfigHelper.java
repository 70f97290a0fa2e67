/*
 * Works out what the cashier's screens show for the chosen pay method (PayTableShowConfig): the
 * amount to pay and the original one, the discount texts, the pay method's text and label, the
 * installment part. The account-switch part is left to PayUiHelper.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;

public class PayTableShowConfigHelper {

    public static class Params {
        public FragmentActivity activity;
        public PayTableShowConfig config;
    }

    public static void calculate(Params params) {
        PayTableShowConfig config = new PayTableShowConfig();
        config.realPayAmount = BaseData.orderAmount;
        config.orderAmount = BaseData.originalAmount != null ? BaseData.originalAmount : BaseData.orderAmount;
        config.showOrderAmount = config.orderAmount != null && config.realPayAmount != null
                && config.orderAmount.compareTo(config.realPayAmount) > 0;
        config.discountDesc = BaseData.orderCouponDesc;
        config.showDiscount = config.showOrderAmount || !TextUtils.isEmpty(config.discountDesc);
        config.payReturnCouponDesc = BaseData.payReturnCouponDesc;

        IPayChooser chooser = PayData.nowPayChooser;
        if (chooser != null) {
            config.bankCardDesc = chooser.getTitle();
            config.ebankCardLabel = chooser.getLabel();
            if (chooser instanceof HomeData.WalletBalanceInfo) {
                config.showPayTips = ((HomeData.WalletBalanceInfo) chooser).tips;
            }
        }
        if ("installment".equals(BaseData.payType) && PayData.installmentInfo != null) {
            config.showInstallmentInfo = true;
            config.installmentInfo = PayData.installmentInfo.installmentInfo;
            config.installmentDetail = PayData.installmentInfo.installmentDetail;
            config.agreementUrl = PayData.installmentInfo.agreementUrl;
        }
        params.config = config;
    }
}
