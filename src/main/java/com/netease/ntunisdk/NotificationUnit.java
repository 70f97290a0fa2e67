package com.netease.ntunisdk;

import com.netease.sdk.notificationkit.NotificationConfig;

import org.json.JSONObject;

/**
 * One progress bar of the notification channel: its id, its kit config, and the state the game last wrote
 * (bytes, size, code, user_speed), which the kit pulls through the bar's listener.
 */
public class NotificationUnit {
    public final String id;
    public NotificationConfig config;
    public final JSONObject receiveDataJson = new JSONObject();

    NotificationUnit(String id) {
        this.id = id;
    }
}
