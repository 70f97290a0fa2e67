/*
 * Posts a Runnable to the Android main thread's queue after the given delay, from any thread.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.os.Handler;
import android.os.Looper;

public class SysHelper {
    public static void postDelayedOnUIThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
