package com.netease.sdk.notificationkit.utils;

import android.util.Log;

/**
 * Stand-in for NetEase's notification kit (outside code, not served): its log.
 */
public class NotificationLogger {
    public static void d(String msg) {
        Log.d("NotificationKit", String.valueOf(msg));
    }
}
