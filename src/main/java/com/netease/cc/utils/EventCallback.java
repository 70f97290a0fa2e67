package com.netease.cc.utils;

import com.netease.cc.ICCRecord;

/**
 * Where recorder events go: CCRecord keeps the game's callback here, and recordlib (and the Java
 * capture side) hand their JSON events to JsonCallback.
 */
public class EventCallback {
    public static volatile ICCRecord.CCGameRecordCallback callback = null;

    public static void JsonCallback(String jsonStr) {
        ICCRecord.CCGameRecordCallback cb = callback;
        if (cb != null) {
            cb.JsonCallback(jsonStr);
        } else {
            Logger.info("EventCallback", "no callback for " + jsonStr);
        }
    }
}
