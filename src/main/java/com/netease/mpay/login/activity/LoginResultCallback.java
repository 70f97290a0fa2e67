/*
 * Completes an AccountLoginTask for the account login screen. A verified login goes to the owner's
 * handleLoginResponse. An account that needs a related login launches MobileRelatedLoginActivity
 * with RelatedLoginParams built from the owner's params. A failure shows the message and resets
 * the view. The optional pending dialog is dismissed on every outcome except a silent error.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.RelatedLoginParams;
import com.netease.mpay.server.response.AccountRelatedResponse;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoadingHelper;

class LoginResultCallback implements AccountLoginTask.LoginCallback {
    final InputListener inputListener;
    final Dialog pendingDialog;

    LoginResultCallback(InputListener inputListener, Dialog pendingDialog) {
        this.inputListener = inputListener;
        this.pendingDialog = pendingDialog;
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
        // A silent error leaves the pending dialog open, but the toast and the view reset still
        // happen.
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
}
