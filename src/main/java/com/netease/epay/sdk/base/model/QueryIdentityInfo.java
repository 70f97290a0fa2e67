package com.netease.epay.sdk.base.model;

/**
 * The answer of query_identity_info.htm: the account's verified real name (masked), if any.
 */
public class QueryIdentityInfo {
    public String trueName;
    public boolean identified;
}
