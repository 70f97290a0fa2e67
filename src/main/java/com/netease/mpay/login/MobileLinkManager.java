package com.netease.mpay.login;

import android.app.Activity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;

/**
 * The mobile-link feature (binding a mobile through the carrier's SDK). The SDK is not part of
 * this build, so the feature is off and its page never shows.
 */
public class MobileLinkManager {
    private static final MobileLinkManager INSTANCE = new MobileLinkManager();

    public static MobileLinkManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Without the SDK the link ends at once with status 1 (nothing done).
     */
    public void showMobileLink(Activity activity, Callback callback, OnRelatedLoginDisabledCallback disabledCallback) {
        callback.onFinish(1, 0);
    }
}
