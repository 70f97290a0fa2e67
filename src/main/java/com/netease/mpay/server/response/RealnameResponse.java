package com.netease.mpay.server.response;

/**
 * The account's real-name state and balance, as the server answers them (unset: null).
 */
public class RealnameResponse {
    public String realname;
    public int status;
    public String realnameMessage;
    public Boolean realnameRequired;
    public Integer realnameLevel;
    public Boolean guestFlag;
    public Integer accountType;
    public String tipMessage;
    public Boolean balanceFlag;
    public Integer balance;
}
