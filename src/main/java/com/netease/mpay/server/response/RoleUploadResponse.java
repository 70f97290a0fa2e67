package com.netease.mpay.server.response;

import java.util.Map;

/**
 * The role the server holds for the account: the one sent.
 */
public class RoleUploadResponse {
    public final Map roleInfo;

    public RoleUploadResponse(Map roleInfo) {
        this.roleInfo = roleInfo;
    }
}
