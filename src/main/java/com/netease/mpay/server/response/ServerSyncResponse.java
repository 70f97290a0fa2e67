package com.netease.mpay.server.response;

/**
 * The account the server holds logged in, its token now, and whether the caller's token was it.
 */
public class ServerSyncResponse {
    public final String uid;
    public final String token;
    public final boolean synced;

    public ServerSyncResponse(String uid, String token, boolean synced) {
        this.uid = uid;
        this.token = token;
        this.synced = synced;
    }
}
