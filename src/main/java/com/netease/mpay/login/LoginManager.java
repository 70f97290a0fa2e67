package com.netease.mpay.login;

/**
 * The login the library keeps running: refresh drops what the login flow kept, so the next read
 * takes the stored (updated) user info.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager get() {
        return INSTANCE;
    }

    public void refresh() {
        LoginCache.clear();
    }
}
