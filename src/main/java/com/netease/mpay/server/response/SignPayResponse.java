package com.netease.mpay.server.response;

/**
 * The account and whether it has signed the signed-pay agreement.
 */
public class SignPayResponse {
    public String uid;
    public boolean signed;
}
