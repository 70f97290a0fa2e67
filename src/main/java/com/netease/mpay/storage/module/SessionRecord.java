package com.netease.mpay.storage.module;

/**
 * The game's session as last recorded. The pay session: whether it was used by a payment. The
 * bind reminder's record: whether one is running, when it was last shown (epoch seconds), whether
 * the account was verified since, and whether the guest photo was saved. The first login of the
 * session, in seconds since 1970 (0 before).
 */
public class SessionRecord {
    public String sessionToken;
    /** The pay session was used by a payment (a checkstand marks it). */
    public boolean consumed;
    public boolean active;
    public long timestamp;
    public boolean verified;
    public boolean reminded;
    public long loginTime;
}
