package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.runtime.SdkContext;

import org.robolectric.Robolectric;

/**
 * The game's settings for the third-party login tests: the login server address and the
 * third-party services' settings by index.
 */
final class MpayOauthTestSupport {
    private MpayOauthTestSupport() {
    }

    static MpayConfig init(String serverUrl) {
        MpayConfig config = new MpayConfig();
        config.serverUrl = serverUrl;
        SdkContext.getInstance().init(Robolectric.setupActivity(Activity.class), "game1", null, config);
        return config;
    }

    static void reset() {
        SdkContext.getInstance().init(Robolectric.setupActivity(Activity.class), "game1", null, null);
    }
}
