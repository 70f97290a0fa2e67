package com.netease.mpay.server.response;

/**
 * How a mobile link ended: 0 the mobile was the account's already, 1 linked now, 2 held by
 * another account (not linked).
 */
public class MobileLinkResponse {
    public Integer state;
}
