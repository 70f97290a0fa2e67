/*
 * Finishes a PasswordLoginTask. Success hands the login to the owner's handleLoginResponse.
 * Failure shows the message, first switching the view to SMS login when the error is
 * ERR_FORCE_SMS_LOGIN.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.widget.LoadingHelper;

class PasswordLoginCallback implements Tasks.TaskCallback {
    final InputListener inputListener;

    PasswordLoginCallback(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public void onVerifySuccess(String deviceId, LoginResponse2 loginResponse) {
        LoadingHelper.setState(0, 0);
        inputListener.owner.handleLoginResponse(deviceId, loginResponse);
    }

    @Override
    public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
        // Only this error code changes the view; every failure still shows the message.
        if (TaskCallback.TaskErrorCode.ERR_FORCE_SMS_LOGIN == errCode) {
            inputListener.owner.contentView.showSmsLogin();
        }
        inputListener.owner.toast(errMsg);
    }
}
