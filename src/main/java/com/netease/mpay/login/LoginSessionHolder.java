package com.netease.mpay.login;

/**
 * The library's running session: the SDK build number the game's login reported.
 */
public class LoginSessionHolder {
    private static final LoginSessionHolder INSTANCE = new LoginSessionHolder();
    private final Session session = new Session();

    public static class Session {
        public String sdkNumber;
        /** When the session began, in seconds since 1970. */
        public String timestamp;
    }

    /**
     * When the running session began, in seconds since 1970 (set at the first call): what a
     * session login signs and sends.
     */
    public synchronized String getTimestamp() {
        if (session.timestamp == null) {
            session.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        }
        return session.timestamp;
    }

    public static LoginSessionHolder getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return session;
    }
}
