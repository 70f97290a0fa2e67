package com.netease.mpay.server.response;

/**
 * What the host program needs to pay an order through Douyin.
 */
public class TiktokPayInfo {
    public String payParams;
}
