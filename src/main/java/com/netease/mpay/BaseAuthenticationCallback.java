package com.netease.mpay;

/**
 * An AuthenticationCallback whose methods do nothing; callers override what they need.
 */
public class BaseAuthenticationCallback implements AuthenticationCallback {
    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginFailed(int code, String message, LoginData data) {
    }

    @Override
    public void onLogout(String uid) {
    }

    @Override
    public void onDialogFinish() {
    }
}
