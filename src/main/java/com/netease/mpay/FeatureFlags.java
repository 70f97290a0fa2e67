package com.netease.mpay;

/**
 * The library's build switches: a debug build, a test build.
 */
public class FeatureFlags {
    public static boolean debug = false;
    /** The channel a session login of an unknown channel reports instead ("external_netease"), or null. */
    public static String externalLoginChannel = null;
    public static boolean test = false;
    /** Account types the account-trading login page leaves out of its list (null: none). */
    public static java.util.List cbgAccountTypes = null;
    /** A test build's one-pass token pair, used when the carrier gives none (null: none). */
    public static com.netease.mpay.task.OnePassTokens.TokenPair pendingToken = null;
}
