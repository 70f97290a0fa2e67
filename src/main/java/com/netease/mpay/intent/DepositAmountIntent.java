package com.netease.mpay.intent;

/**
 * Starts the deposit amount page from a payment: the order, the channel's package and the price
 * the balance must reach.
 */
public class DepositAmountIntent extends DepositAmountParams {

    public DepositAmountIntent(CommonData data, String uid, int source, String orderId, String packageName, Integer orderPrice) {
        super(data, uid, orderId, source, packageName, orderPrice == null ? null : String.valueOf(orderPrice), null);
    }
}
