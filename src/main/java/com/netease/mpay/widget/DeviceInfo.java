package com.netease.mpay.widget;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceInfo {
    public static boolean isMuMuDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("mumu");
    }
}
