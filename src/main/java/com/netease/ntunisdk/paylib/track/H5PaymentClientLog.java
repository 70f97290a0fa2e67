package com.netease.ntunisdk.paylib.track;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The H5 payment's client log: the fields of the running payment (game, channel, device, order) that each event
 * is logged with.
 */
public class H5PaymentClientLog {
    private static final String TAG = "H5PaymentClientLog";
    private static final Map<String, String> sBaseFields = new HashMap<>();

    public static synchronized void init(Map<String, String> uploadMap) {
        sBaseFields.clear();
        if (uploadMap != null) {
            sBaseFields.putAll(uploadMap);
        }
    }

    public static synchronized void log(String event, String detail) {
        LogHelper.d(TAG, event + " " + detail + " " + sBaseFields);
    }
}
