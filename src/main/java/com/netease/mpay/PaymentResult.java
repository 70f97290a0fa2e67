package com.netease.mpay;

/**
 * How a payment ended, as the game hears it (with the result codes 0 success, 1 error, 3 logout,
 * 4 cancel).
 */
public enum PaymentResult {
    SUCCESS,
    PAY_CHANNEL_ERROR,
    ORDER_ERROR,
    USER_LOGOUT,
    USER_CANCEL
}
