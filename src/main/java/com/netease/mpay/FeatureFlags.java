package com.netease.mpay;

/**
 * The library's build switches: a debug build, a test build.
 */
public class FeatureFlags {
    public static boolean debug = false;
    public static boolean test = false;
}
