package com.netease.mpay;

/**
 * What the game hands in to hear how a login, a user-center visit or a dialog ended.
 */
public interface AuthenticationCallback {

    void onLoginSuccess(User user);

    void onLoginFailed(int code, String message, LoginData data);

    void onLogout(String uid);

    void onDialogFinish();

    /**
     * How the last login went: its account type, whether a stored token was used, and a network
     * error code (0 none).
     */
    class LoginData {
        public int lastLoginType;
        public boolean isTokenLogin;
        public int networkErrCode;
    }
}
