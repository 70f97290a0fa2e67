/*
 * Starts a guest-account recovery with the app id and settings that SdkContext holds, and hands
 * the callback on to the recovery process. It keeps no state of its own.
 */
package com.netease.mpay.login;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.login.restore.GuestRecoveryProcess;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.runtime.SdkContext;

/**
 * Recovers the game's guest account on this device (the game's settings from SdkContext).
 */
public class RestoreManager {
    private static final RestoreManager INSTANCE = new RestoreManager();

    public static RestoreManager getInstance() {
        return INSTANCE;
    }

    public void restore(Activity activity, RestoreCallback callback) {
        MpayConfig config = SdkContext.getInstance().getMpayConfig();
        // With no config set, both the server address and the config go in as null.
        new GuestRecoveryProcess(activity, SdkContext.getInstance().getAppId(), config == null ? null : config.serverUrl, config, callback)
                .startRecovery();
    }
}
