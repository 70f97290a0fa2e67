package com.netease.mpay.intent;

/**
 * What a login is started for.
 */
public class LoginIntent {
    public enum Mode {
        /** A new login. */
        DEFAULT,
        /** Another of the stored accounts (the account list). */
        SWITCH_ACCOUNT
    }
}
