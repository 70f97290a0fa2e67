package com.netease.cc.error;

/**
 * A failure that carries one of the recorder's error codes (see Constants.GameRecordStateCode).
 */
public class ErrorCodeException extends Exception {
    private final int code;

    public ErrorCodeException(int code) {
        super("error code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
