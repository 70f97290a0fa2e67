package com.netease.mpay.storage.module;

/**
 * The bind reminder's record for a game: whether one is running, when it was last shown (epoch
 * seconds), whether the account was verified since, and whether the guest photo was saved.
 */
public class SessionRecord {
    public boolean active;
    public long timestamp;
    public boolean verified;
    public boolean reminded;
    /** The pay session was used by a payment (a checkstand marks it). */
    public boolean consumed;
}
