/*
 * Error hook for the captcha task that sends SMS codes. Any message it receives goes to the dialog
 * helper as a logout error for the current game.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.core.TaskCallback;

class LogoutErrorCallback extends CaptchaTask.ErrorHandler {
    final LoginViewCallbacks callbacks;

    LogoutErrorCallback(LoginViewCallbacks callbacks, String gameId) {
        super(gameId);
        this.callbacks = callbacks;
    }

    @Override
    public void onFailure(String errMsg) {
        DialogHelper dialogHelper = callbacks.dialogHelper;
        dialogHelper.handleError(TaskCallback.TaskErrorCode.ERR_LOGOUT, errMsg, dialogHelper.params.gameId);
    }
}
