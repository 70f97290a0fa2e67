package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * A page started with the game's data and a callback to tell when it closes.
 */
public class ActivityParams extends AuthCallbackIntentData {
    public ActivityParams(CommonData data, AuthenticationCallback callback) {
        super(data, callback, null, false);
    }

    public ActivityParams(Intent intent) {
        super(intent);
    }

    public AuthenticationCallback getCallback() {
        return callback;
    }
}
