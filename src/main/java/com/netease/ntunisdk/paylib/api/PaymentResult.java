package com.netease.ntunisdk.paylib.api;

/**
 * A request that ended well (the order paid, or a preload done): code ErrorCode.SUCCESS and a message.
 */
public class PaymentResult {
    private final int code;
    private final String message;

    private PaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PaymentResult paymentSuccess(String message) {
        return new PaymentResult(ErrorCode.SUCCESS.getCode(), message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PaymentResult{code=" + code + ", message=" + message + "}";
    }
}
