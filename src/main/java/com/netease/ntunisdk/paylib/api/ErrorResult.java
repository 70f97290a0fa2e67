/*
 * Immutable failure outcome that keeps only the code's number and a message; the factories fix the
 * ErrorCode for the common failures.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * A payment request that did not end in a payment: its ErrorCode's code and a message.
 */
public class ErrorResult {
    private final int code;
    private final String message;

    public ErrorResult(ErrorCode errorCode, String message) {
        this.code = errorCode.getCode();
        // A null message falls back to the code's own message: new ErrorResult(NOT_INIT, null)
        // gives 3 and "payment sdk not initialised".
        this.message = message == null ? errorCode.getMessage() : message;
    }

    public static ErrorResult requestParamsIsNull(String message) {
        return new ErrorResult(ErrorCode.REQUEST_PARAMS_IS_NULL, message);
    }

    public static ErrorResult h5LoadFailError(String message) {
        return new ErrorResult(ErrorCode.H5_LOAD_FAIL, message);
    }

    public static ErrorResult unknownError(String message) {
        return new ErrorResult(ErrorCode.UNKNOWN_ERROR, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorResult{code=" + code + ", message=" + message + "}";
    }
}
