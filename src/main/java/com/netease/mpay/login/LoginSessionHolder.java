package com.netease.mpay.login;

/**
 * The library's running session: the SDK build number the game's login reported.
 */
public class LoginSessionHolder {
    private static final LoginSessionHolder INSTANCE = new LoginSessionHolder();
    private final Session session = new Session();

    public static class Session {
        public String sdkNumber;
    }

    public static LoginSessionHolder getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return session;
    }
}
