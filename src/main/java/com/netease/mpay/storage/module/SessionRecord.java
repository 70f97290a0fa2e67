package com.netease.mpay.storage.module;

/**
 * The game's pay session as last recorded: whether its session was used by a payment.
 */
public class SessionRecord {
    public String sessionToken;
    public boolean consumed;
}
