package com.netease.mpay.server.response;

/**
 * The server's answer to a Douyin session authorization: whether it was granted.
 */
public class DouyinAuthResponse {
    public final boolean success;

    public DouyinAuthResponse(boolean success) {
        this.success = success;
    }
}
