package com.netease.mpay.server.response;

/**
 * The Douyin pay info: the order info with the app id DyPay is set to.
 */
public class DouyinPayInfo extends PayInfoResponse {
    public String appId;
}
