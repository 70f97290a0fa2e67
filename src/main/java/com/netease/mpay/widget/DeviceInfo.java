package com.netease.mpay.widget;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceInfo {
    /**
     * Devices on which a pay page must not guess a result when it is shown again: none known.
     */
    public static boolean isResultCheckDisabled() {
        return false;
    }

    public static boolean isMuMuDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("mumu");
    }
}
