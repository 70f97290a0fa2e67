/*
 * Holds data only: one static array of Android permission names, taken from the
 * Manifest.permission string constants.
 */
package com.netease.ntunisdk.uikit;

import android.Manifest;

/**
 * The permissions a game may ask for through the UiKit channel's requestPermission: the runtime
 * (dangerous) permissions, and the two that have their own settings screen.
 */
public class UiKitUtils {
    /**
     * Manifest.permission values are compile-time String constants inlined here, so the array
     * holds the same names on every device, POST_NOTIFICATIONS included, though Android defines
     * that permission only from API 33; WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are granted in
     * system settings, not in the runtime dialog.
     */
    public static final String[] validPermissionList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
    };
}
