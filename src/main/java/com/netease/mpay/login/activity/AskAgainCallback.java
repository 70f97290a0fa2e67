package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ServerException;

/**
 * Confirm of the SMS dialog in the re-login dialog: once the user has sent the SMS, the login is
 * tried again with its token in the code's place; the dialog closes with the login.
 */
class AskAgainCallback implements DialogHelper.DialogCallback {
    final SmsSendCallback callback;
    final ServerException.SmsSendResult result;

    AskAgainCallback(SmsSendCallback callback, ServerException.SmsSendResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        callback.callbacks.login(result.token, null, dialog);
    }
}
