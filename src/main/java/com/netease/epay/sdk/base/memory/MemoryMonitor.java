/*
 * Captures the device's available and total memory and its low-memory flag as strings, and sends
 * them once through ExceptionUtil.uploadSentry under code EP01M0.
 */
package com.netease.epay.sdk.base.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's memory when the SDK starts, reported once.
 */
public class MemoryMonitor {
    private static final MemoryMonitor instance = new MemoryMonitor();
    private Map<String, String> info;

    public static MemoryMonitor getInstance() {
        return instance;
    }

    public void getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service nothing is recorded, and an earlier capture stays.
        if (am == null) {
            return;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Map<String, String> map = new HashMap<>();
        map.put("availMem", String.valueOf(mi.availMem));
        map.put("totalMem", String.valueOf(mi.totalMem));
        map.put("lowMemory", String.valueOf(mi.lowMemory));
        info = map;
    }

    public void sentToSentry() {
        Map<String, String> sent = info;
        // The map is cleared before upload, so a second call sends nothing until getMemoryInfo
        // runs again.
        info = null;
        if (sent != null) {
            ExceptionUtil.uploadSentry("EP01M0", "memory info", sent);
        }
    }
}
