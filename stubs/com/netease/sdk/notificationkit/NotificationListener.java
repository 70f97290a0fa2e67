package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * Stand-in for NetEase's notification kit (outside code, not served): how the kit pulls a bar's state from
 * its owner (onReceiveData: bytes, size, code, user_speed) and hands data to it.
 */
public interface NotificationListener {
    void onSendData(JSONObject jsonObject);

    JSONObject onReceiveData();
}
