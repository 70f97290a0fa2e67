package com.netease.mpay.login.activity;

import com.netease.mpay.AppContext;
import com.netease.mpay.intent.LoginResult;

/**
 * The re-login dialog's login, once the app context has taken it: the dialog ends with it.
 */
class LoginSuccessCallback implements AppContext.LoginListener {
    final LoginResultCallback callback;

    LoginSuccessCallback(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        callback.callbacks.dialogHelper.handleResult(result);
    }
}
