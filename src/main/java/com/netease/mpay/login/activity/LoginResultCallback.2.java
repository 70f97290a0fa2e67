/*
 * Completes an SMS-code login. On success it closes the optional dialog and passes the login
 * response to the app context, with a LoginSuccessCallback wrapping this callback. On failure it
 * reports the error code and message through the dialog helper.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.AppContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;

class LoginResultCallback implements Tasks.LoginCallback {
    final LoginViewCallbacks callbacks;
    final Dialog dialog;

    LoginResultCallback(LoginViewCallbacks callbacks, Dialog dialog) {
        this.callbacks = callbacks;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String userName, LoginResponse2 response) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        DialogHelper dialogHelper = callbacks.dialogHelper;
        AppContext.getInstance().onLoginSuccess(dialogHelper.activity, dialogHelper.params.getConfig(), userName, response, null, 3, new LoginSuccessCallback(this));
    }

    @Override
    public void onFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
        // The dialog is left open when the error code needs user action and dismissed for any
        // other error. A null dialog is skipped in both cases.
        if (!(this.dialog == null || errCode.needsUserAction())) {
            this.dialog.dismiss();
        }
        DialogHelper dialogHelper = callbacks.dialogHelper;
        dialogHelper.handleError(errCode, errMsg, dialogHelper.params.gameId);
    }
}
