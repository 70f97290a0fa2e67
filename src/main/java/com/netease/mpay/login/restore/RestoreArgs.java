package com.netease.mpay.login.restore;

/**
 * What a restore is submitted for: the key id of the guest to restore.
 */
public class RestoreArgs {
    public final String kid;

    public RestoreArgs(String kid) {
        this.kid = kid;
    }
}
