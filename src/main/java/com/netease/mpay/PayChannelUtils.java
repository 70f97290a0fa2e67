package com.netease.mpay;

/**
 * Which channels may pay in one step (without leaving the checkstand).
 */
public class PayChannelUtils {

    /** Channels paid on the SDK's own pages, without leaving for another app. */
    public static boolean isInAppChannel(String channelId) {
        return "epay".equals(channelId) || "ecard".equals(channelId) || "mcard".equals(channelId);
    }

    public static boolean isChannelEnabled(String channelId) {
        return "alipay".equals(channelId) || "epay".equals(channelId);
    }
}
