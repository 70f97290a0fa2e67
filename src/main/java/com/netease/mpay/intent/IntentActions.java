package com.netease.mpay.intent;

/**
 * What a login page is started to do.
 */
public class IntentActions {
    public enum Action {
        /** Log in to another account in place of the current one. */
        SWITCH_ACCOUNT
    }
}
