package com.netease.mpay.server.response;

import com.netease.mpay.storage.module.DepositConfig;

/**
 * The account's real-name state and balance as the server tells them (unset: null): verified or
 * not, pending, required, the age, and its side data (level, guest flag, account type, tips).
 */
public class RealnameResponse {
    public String realname;
    public int status;
    public Integer balance;
    public Boolean realnameStatus;
    public Boolean realnamePending;
    public Boolean realnameRequired;
    public Integer realnameAge;
    public String realnameMessage;
    public Integer realnameLevel;
    public Boolean guestFlag;
    public Integer accountType;
    public String tipMessage;
    public Boolean balanceFlag;
    /** The game's deposit settings, sent with a balance. */
    public DepositConfig depositConfig;
}
