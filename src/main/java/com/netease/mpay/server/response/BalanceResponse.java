package com.netease.mpay.server.response;

/**
 * The account's balance (points).
 */
public class BalanceResponse {
    public int balance;
}
