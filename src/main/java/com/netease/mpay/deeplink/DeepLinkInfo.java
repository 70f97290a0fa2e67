package com.netease.mpay.deeplink;

import android.text.TextUtils;

/**
 * A login ticket handed to the game by another app (a deep link), with the name of its source.
 */
public class DeepLinkInfo {
    public final String ticket;
    public final String source;

    public DeepLinkInfo(String ticket, String source) {
        this.ticket = ticket;
        this.source = source;
    }

    /**
     * A ticket that can be used: present and not empty.
     */
    public static boolean isValid(DeepLinkInfo info) {
        return info != null && !TextUtils.isEmpty(info.ticket);
    }
}
