package com.netease.mpay.deeplink;

/**
 * Follows the deep link the app was opened with: while one is being handled, it is active.
 */
public class DeepLinkHelper {
    private static final DeepLinkHelper INSTANCE = new DeepLinkHelper();

    private volatile boolean active;

    public static DeepLinkHelper getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
