package com.netease.mpay.server.response;

/**
 * The account's real-name state and balance.
 */
public class RealnameResponse {
    public String realname;
    public Integer balance;
}
