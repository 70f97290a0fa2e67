package com.netease.mpay.login;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The login channels the library knows: its own accounts and the sign-ins it offers.
 */
public class LoginChannelUtils {
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList(
            "netease", "external_netease", "qq", "weixin", "weibo", "mauth", "urs_oauth", "kk"));

    public static boolean isKnownChannel(String channel) {
        return channel != null && KNOWN.contains(channel);
    }
}
