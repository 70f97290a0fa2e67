package com.netease.ybuax;

/**
 * Whether the detection's network traffic is to go through the game's net proxy (enableNetProxy).
 */
public class UniNetProxyJni {
    public static volatile boolean useUniNetProxy = false;
}
