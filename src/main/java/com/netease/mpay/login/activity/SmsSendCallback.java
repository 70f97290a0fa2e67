/*
 * Reports a CaptchaTask send outcome to the account login screen and to the view's SendCallback.
 * On success it shows the SMS-sent toast and calls onSuccess. On an SMS failure that carries an
 * SmsSendResult, it shows a dialog whose confirm runs VerifyCodeLoginTask with no code and the
 * result's token, and a verified login goes to the owner's handleLoginResponse. callback is used
 * without a null check, so the caller must supply one.
 *
 * Handles the result of an SMS send from the login view. On success it shows a toast. On failure
 * it shows a dialog built from the server result, or a plain toast when there is no result. In
 * both cases the input view's send callback is told the outcome.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.VerifyCodeLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.CaptchaInputView;
import com.netease.mpay.view.subview.CodeInputView;
import com.netease.mpay.widget.LoadingHelper;

class SmsSendCallback implements CaptchaTask.CaptchaCallback {
    final InputListener inputListener;
    final CodeInputView.SendCallback callback;
    final LoginViewCallbacks callbacks;
    final CaptchaInputView.SendCallback sendCallback;

    SmsSendCallback(InputListener inputListener, CodeInputView.SendCallback callback) {
        this.inputListener = inputListener;
        this.callback = callback;
        this.callbacks = null;
        this.sendCallback = null;
    }

    SmsSendCallback(LoginViewCallbacks callbacks, CaptchaInputView.SendCallback sendCallback) {
        this.callbacks = callbacks;
        this.sendCallback = sendCallback;
        this.inputListener = null;
        this.callback = null;
    }

    @Override
    public void onSmsFailure(final String message, final ServerException.SmsSendResult smsSendResult) {
        if (callbacks != null) {
            onFailure(message, smsSendResult);
            return;
        }
        // Without a send result, only the message is shown.
        if (null != smsSendResult) {
            DialogHelper.showSmsDialog(inputListener.owner.context, smsSendResult, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(final Dialog dialog) {
                    new VerifyCodeLoginTask(inputListener.owner.context, inputListener.owner.params.getDevId(), inputListener.owner.params.getUid(), inputListener.owner.params.getLoginType(), inputListener.owner.params.token, null, new Tasks.TaskCallback() {
                        @Override
                        public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
                            inputListener.owner.toast(errMsg);
                        }

                        @Override
                        public void onVerifySuccess(String deviceId, LoginResponse2 loginResponse) {
                            // The dialog is dismissed only on success. On failure it stays up with
                            // a toast, so the user can confirm again.
                            dialog.dismiss();
                            LoadingHelper.setState(0, 0);
                            inputListener.owner.handleLoginResponse(deviceId, loginResponse);
                        }
                    }).withToken(smsSendResult.token).execute();
                }
            });
        } else {
            inputListener.owner.toast(message);
        }
        // onFailure fires on both branches, as soon as the dialog is shown rather than after its
        // login finishes.
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        if (callbacks != null) {
            onSendSuccess();
            return;
        }
        inputListener.owner.toast(ResourceUtils.getString(inputListener.owner.context, R.string.netease_mpay__sms_send_success));
        callback.onSuccess();
    }

    private void onSendSuccess() {
        DialogHelper dialogHelper = callbacks.dialogHelper;
        dialogHelper.toast(ResourceUtils.getString(dialogHelper.activity, R.string.netease_mpay__sms_send_success));
        this.sendCallback.onSuccess();
    }

    private void onFailure(String errMsg, ServerException.SmsSendResult result) {
        if (result != null) {
            // A non-null result is enough to build a dialog; AskAgainCallback is given this
            // callback and the result.
            DialogHelper.showSmsDialog(callbacks.dialogHelper.activity, result, new AskAgainCallback(this, result));
        } else {
            callbacks.dialogHelper.toast(errMsg);
        }
        // Runs after either branch, so the input view always learns that the send failed, even
        // while the dialog is still open.
        this.sendCallback.onFailure();
    }
}
