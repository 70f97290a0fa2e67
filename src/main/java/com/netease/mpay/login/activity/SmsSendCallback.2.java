/*
 * Handles the result of an SMS send from the login view. On success it shows a toast. On failure
 * it shows a dialog built from the server result, or a plain toast when there is no result. In
 * both cases the input view's send callback is told the outcome.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerResult;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.view.subview.CaptchaInputView;

class SmsSendCallback implements CaptchaTask.CaptchaCallback {
    final LoginViewCallbacks callbacks;
    final CaptchaInputView.SendCallback sendCallback;

    SmsSendCallback(LoginViewCallbacks callbacks, CaptchaInputView.SendCallback sendCallback) {
        this.callbacks = callbacks;
        this.sendCallback = sendCallback;
    }

    @Override
    public void onSuccess() {
        DialogHelper dialogHelper = callbacks.dialogHelper;
        dialogHelper.toast(ResourceUtils.getString(dialogHelper.activity, R.string.netease_mpay__sms_send_success));
        this.sendCallback.onSuccess();
    }

    @Override
    public void onFailure(String errMsg, ServerResult.SmsSendResult result) {
        if (result != null) {
            // A non-null result is enough to build a dialog; AskAgainCallback is given this
            // callback and the result.
            DialogHelper.showSmsSendDialog(callbacks.dialogHelper.activity, result, new AskAgainCallback(this, result));
        } else {
            callbacks.dialogHelper.toast(errMsg);
        }
        // Runs after either branch, so the input view always learns that the send failed, even
        // while the dialog is still open.
        this.sendCallback.onFailure();
    }
}
