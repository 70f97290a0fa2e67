package com.netease.epay.sdk.base_pay.model;

public class PrepayInfo {
    /**
     * Whether the prepay offer is chosen; a new pay starts with it chosen.
     */
    public static boolean selected = true;
}
