package com.netease.mpay.deeplink;

/**
 * Follows the deep link the app was opened with: while one is being handled, it is active. This
 * build handles none, so it never is.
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
}
