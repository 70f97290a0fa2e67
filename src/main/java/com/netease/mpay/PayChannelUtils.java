package com.netease.mpay;

/**
 * Which channels may pay in one step (without leaving the checkstand).
 */
public class PayChannelUtils {

    public static boolean isChannelEnabled(String channelId) {
        return "alipay".equals(channelId) || "epay".equals(channelId);
    }
}
