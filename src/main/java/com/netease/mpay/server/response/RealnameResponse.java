package com.netease.mpay.server.response;

/**
 * The account's real-name state as the server tells it: verified or not (null when not told),
 * pending, required, the age, and its side data (level, guest flag, account type, tips, balance).
 */
public class RealnameResponse {
    public String realname;
    public Integer balance;
    public Boolean realnameStatus;
    public Boolean realnamePending;
    public Boolean realnameRequired;
    public Integer realnameAge;
    public String realnameMessage;
    public Integer realnameLevel;
    public Integer guestFlag;
    public Integer accountType;
    public String tipMessage;
    public Integer balanceFlag;
}
