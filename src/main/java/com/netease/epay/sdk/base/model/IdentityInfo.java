package com.netease.epay.sdk.base.model;

public class IdentityInfo {
    public String trueName;
    /** The account has verified its real name. */
    public boolean identified;
}
