package com.netease.mpay.widget;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceInfo {
    /**
     * The device's own id (Android's), or "" when it has none.
     */
    /**
     * The device's id as reports name it (Android's id).
     */
    public static String getDeviceId(android.content.Context context) {
        return getHardwareId(context);
    }

    public static String getHardwareId(android.content.Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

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
