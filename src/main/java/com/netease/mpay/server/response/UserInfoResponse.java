package com.netease.mpay.server.response;

/**
 * A user info check: its status (the server's check time).
 */
public class UserInfoResponse {
    public final long status;

    public UserInfoResponse(long status) {
        this.status = status;
    }
}
