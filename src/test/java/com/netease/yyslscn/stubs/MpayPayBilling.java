package com.netease.yyslscn.stubs;

/**
 * Test code only: marks an order of the pay stand-in paid (the stand-in itself never pays).
 */
public final class MpayPayBilling {
    private MpayPayBilling() {
    }

    public static void markPaid(MpayPayHandler handler, String orderId) {
        synchronized (handler) {
            handler.paidOrders.add(orderId);
        }
    }

    public static void setBalance(MpayPayHandler handler, String uid, int balance) {
        synchronized (handler) {
            handler.balances.put(uid, balance);
        }
    }
}
