/*
 * Reads device state for the SDK. Registering a null receiver only returns the last sticky battery
 * intent, so nothing has to be unregistered.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class RiskUtils {
    /**
     * Battery level in percent from the sticky battery broadcast, -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division rounds down: level 45 with scale 50 gives 45*100/50 = 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
