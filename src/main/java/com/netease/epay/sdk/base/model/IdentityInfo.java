package com.netease.epay.sdk.base.model;

public class IdentityInfo {
    public String trueName;
}
