package com.netease.mpay.server.response;

/**
 * Whether the account may pay the order now.
 */
public class PayAllowedResponse {
    public boolean allowed;
}
