package com.netease.ntunisdk.paylib.h5.payments;

/**
 * The pay types the cashier page may choose (its pay_type), each handled by one H5PaymentProcessor.
 */
public enum H5PaymentTypeEnum {
    H5("h5"),
    EPAY("epay"),
    WEIXINPAY("weixin"),
    ALIPAY("alipay"),
    TENPAY("tenpay");

    private final String type;

    H5PaymentTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
