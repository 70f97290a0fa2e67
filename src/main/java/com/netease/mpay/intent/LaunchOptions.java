package com.netease.mpay.intent;

/**
 * How a login page started from another page shows itself.
 */
public class LaunchOptions {
    public enum Mode {
        DEFAULT,
        /** Only the login form: no other login ways offered. */
        ONLY_SHOW_LOGIN_UI
    }
}
