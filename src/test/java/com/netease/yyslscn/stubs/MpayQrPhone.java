package com.netease.yyslscn.stubs;

/**
 * Test code only: plays the phone that scans a QR pay code (scanned, failed) and the clock that
 * expires it, on the pay stand-in (which never changes a code's state by itself).
 */
public final class MpayQrPhone {
    private MpayQrPhone() {
    }

    public static void scan(MpayPayHandler handler, String orderId) {
        set(handler, orderId, 1);
    }

    public static void fail(MpayPayHandler handler, String orderId) {
        set(handler, orderId, 3);
    }

    public static void expire(MpayPayHandler handler, String orderId) {
        set(handler, orderId, -1);
    }

    public static void reset(MpayPayHandler handler, String orderId) {
        synchronized (handler) {
            handler.qrStates.remove(orderId);
        }
    }

    private static void set(MpayPayHandler handler, String orderId, int state) {
        synchronized (handler) {
            handler.qrStates.put(orderId, state);
        }
    }
}
