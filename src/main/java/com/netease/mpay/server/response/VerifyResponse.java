package com.netease.mpay.server.response;

/**
 * Whether a verification asked for earlier has been done.
 */
public class VerifyResponse {
    public final boolean success;

    public VerifyResponse(boolean success) {
        this.success = success;
    }
}
