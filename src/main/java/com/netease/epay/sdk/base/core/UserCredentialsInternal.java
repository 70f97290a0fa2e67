package com.netease.epay.sdk.base.core;

/**
 * How the user of a session is logged in.
 */
public class UserCredentialsInternal {
    public enum LoginType {
        ACCOUNT, CHANNELWALLET, THIRD_PARTY, MARKET, POPO
    }

    public String accountType;
    public LoginType loginType;
}
