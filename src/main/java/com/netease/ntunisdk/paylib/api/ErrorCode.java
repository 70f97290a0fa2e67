package com.netease.ntunisdk.paylib.api;

/**
 * Result codes of a payment request. SUCCESS is what PaymentResult carries; the others come with ErrorResult.
 */
public enum ErrorCode {
    SUCCESS(0, "success"),
    UNKNOWN_ERROR(1, "unknown error"),
    REQUEST_PARAMS_IS_NULL(2, "request params is null"),
    NOT_INIT(3, "payment sdk not initialised"),
    UNSUPPORTED_PAYMENT_TYPE(4, "unsupported payment type"),
    H5_LOAD_FAIL(5, "h5 page load failed"),
    USER_CANCEL(6, "user cancelled"),
    PAYMENT_NOT_PAID(7, "order not paid");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
