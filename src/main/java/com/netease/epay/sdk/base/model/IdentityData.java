package com.netease.epay.sdk.base.model;

/**
 * get_identity_info.htm: the payer's identity on file.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
}
