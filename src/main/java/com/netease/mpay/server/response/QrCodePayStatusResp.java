package com.netease.mpay.server.response;

/**
 * A QR-code order's pay state as the server last saw it: the order, its state, and the pay info
 * of a finished payment.
 */
public class QrCodePayStatusResp {
    public enum Status {
        WAITING,
        SCANNED_AND_PAYING,
        PAY_SUCCESS,
        PAY_FAILURE
    }

    public String orderId;
    public String payInfo;
    /** The server's state code: the Status of that ordinal (unknown codes: WAITING). */
    public int status;

    public Status getStatus() {
        return status > 0 && status < Status.values().length ? Status.values()[status] : Status.WAITING;
    }
}
