package com.netease.mpay;

/**
 * What the program hosting the library supports. The host program says so when it sets the
 * library up; a feature it does not declare is off.
 */
public class SdkEnv {
    private static volatile boolean doulinkSupported;

    /**
     * Whether the host program takes Douyin ("doulink") authorizations.
     */
    public static boolean isDoulinkSupported() {
        return doulinkSupported;
    }

    public static void setDoulinkSupported(boolean supported) {
        doulinkSupported = supported;
    }
}
