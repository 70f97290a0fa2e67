/*
 * Completes an AccountLoginTask for the account login screen. A verified login goes to the owner's
 * handleLoginResponse. An account that needs a related login launches MobileRelatedLoginActivity
 * with RelatedLoginParams built from the owner's params. A failure shows the message and resets
 * the view. The optional pending dialog is dismissed on every outcome except an error that keeps
 * the dialog.
 *
 * Completes an SMS-code login. On success it closes the optional dialog and passes the login
 * response to the app context, with a LoginSuccessCallback wrapping this callback. On failure it
 * reports the error code and message through the dialog helper.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AppContext;
import com.netease.mpay.intent.RelatedLoginParams;
import com.netease.mpay.server.response.AccountRelatedResponse;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoadingHelper;

class LoginResultCallback implements AccountLoginTask.LoginCallback, Tasks.LoginCallback {
    final InputListener inputListener;
    final Dialog pendingDialog;
    final LoginViewCallbacks callbacks;
    final Dialog dialog;

    LoginResultCallback(InputListener inputListener, Dialog pendingDialog) {
        this.inputListener = inputListener;
        this.pendingDialog = pendingDialog;
        this.callbacks = null;
        this.dialog = null;
    }

    LoginResultCallback(LoginViewCallbacks callbacks, Dialog dialog) {
        this.callbacks = callbacks;
        this.dialog = dialog;
        this.inputListener = null;
        this.pendingDialog = null;
    }

    @Override
    public void onVerifySuccess(String deviceId, LoginResponse2 loginResponse) {
        if (null != pendingDialog) {
            pendingDialog.dismiss();
        }
        LoadingHelper.setState(0, 0);
        inputListener.owner.handleLoginResponse(deviceId, loginResponse);
    }

    @Override
    public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
        // An error that keeps the dialog leaves the pending dialog open, but the toast and the
        // view reset still happen.
        if (null != pendingDialog && !errCode.keepDialog()) {
            pendingDialog.dismiss();
        }

        inputListener.owner.toast(errMsg);
        inputListener.owner.contentView.resetLoginState();
    }

    @Override
    public void onLoginSuccess(AccountRelatedResponse accountRelatedResponse) {
        if (null != pendingDialog) {
            pendingDialog.dismiss();
        }
        ActivityLauncher.launch(inputListener.owner.context, ActivityLauncher.ActivityTarget.MobileRelatedLoginActivity, new RelatedLoginParams(inputListener.owner.params, accountRelatedResponse), null, 1);
        // The login state is reset after the launch, as it is after a failure.
        inputListener.owner.contentView.resetLoginState();
    }

    @Override
    public void onSuccess(String userName, LoginResponse2 response) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        DialogHelper dialogHelper = callbacks.dialogHelper;
        AppContext.getInstance().onLoginSuccess(dialogHelper.activity, dialogHelper.params.getLaunchConfig(), userName, response, null, 3, new LoginSuccessCallback(this));
    }

    @Override
    public void onError(TaskCallback.TaskErrorCode errCode, String errMsg) {
        // The dialog is left open when the error code keeps it and dismissed for any other error.
        // A null dialog is skipped in both cases.
        if (!(this.dialog == null || errCode.keepDialog())) {
            this.dialog.dismiss();
        }
        DialogHelper dialogHelper = callbacks.dialogHelper;
        dialogHelper.handleError(errCode, errMsg, dialogHelper.params.gameId);
    }
}
