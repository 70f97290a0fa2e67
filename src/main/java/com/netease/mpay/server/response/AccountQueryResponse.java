package com.netease.mpay.server.response;

/**
 * The account a query found: its uid and shown name (both null when none matched).
 */
public class AccountQueryResponse {
    public final String uid;
    public final String displayName;

    public AccountQueryResponse(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }
}
