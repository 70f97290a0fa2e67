package com.netease.mpay.server.response.restore;

/**
 * What an account can be restored from: the guest's key id and uid.
 */
public class RestoreInfoResp {
    public final String kid;
    public final String guestUid;

    public RestoreInfoResp(String kid, String guestUid) {
        this.kid = kid;
        this.guestUid = guestUid;
    }
}
