package com.netease.epay.sdk.datac.soldier;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The event collector: events eaten are kept, stamped with the device id given at init, until
 * taken by the uploader (takeAll). At most MAX events are kept; the oldest go first.
 */
public class PacManHelper {
    static final int MAX = 500;
    private static final List<Watch> events = new ArrayList<>();
    private static String deviceId;

    public static void init(Context context, String deviceId, boolean debug) {
        PacManHelper.deviceId = deviceId;
    }

    public static void eat(Watch watch) {
        if (watch == null) {
            return;
        }
        if (deviceId != null) {
            watch.extras.put("deviceId", deviceId);
        }
        synchronized (events) {
            if (events.size() >= MAX) {
                events.remove(0);
            }
            events.add(watch);
        }
    }

    /**
     * Hands over the collected events and forgets them.
     */
    public static List<Watch> takeAll() {
        synchronized (events) {
            List<Watch> all = new ArrayList<>(events);
            events.clear();
            return all;
        }
    }
}
