/*
 * Receives user actions from AccountLoginView for an AccountLoginActivity and turns them into
 * tasks, reading the owner's params, context and contentView directly. Password input runs
 * PasswordLoginTask, captcha input and login() run AccountLoginTask, and sendCaptcha runs
 * CaptchaTask. Each task reports to a small callback class (PasswordLoginCallback,
 * LoginResultCallback, ErrorCallback or SmsSendCallback). Each of these holds this listener so it
 * can reach the owner again.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.view.content.AccountLoginView;
import com.netease.mpay.view.subview.CodeInputView;

class InputListener implements AccountLoginView.Listener {
    final AccountLoginActivity owner;

    InputListener(AccountLoginActivity account) {
        owner = account;
    }

    @Override
    public void onBack() {
        owner.onBack();
    }

    @Override
    public void onCaptchaInput(String input) {
        // Empty input is rejected with a prompt before any task is created.
        if (TextUtils.isEmpty(input)) {
            owner.toast(ResourceUtils.getString(owner.context, R.string.netease_mpay__login_input_captcha));
            return;
        }
        // This is a captcha-only login, with no password and no pending dialog to dismiss.
        login(input, null, null);
    }

    @Override
    public void showToast(String msg) {
        owner.toast(msg);
    }

    @Override
    public void onPasswordInput(String password) {
        if (TextUtils.isEmpty(password)) {
            owner.toast(ResourceUtils.getString(owner.context, R.string.netease_mpay__login_input_password));
            return;
        }

        new PasswordLoginTask(owner.context, owner.params.getDevId(), owner.params.getUid(), owner.params.getLoginType(), owner.params.token,
                password, new PasswordLoginCallback(InputListener.this)).execute();
    }

    @Override
    public void onCancel() {
        owner.onCancel();
    }

    @Override
    public void showCaptchaView() {
        owner.contentView.showCaptcha();
    }

    @Override
    public void onSwitchToSmsLogin() {
        owner.contentView.showSmsLogin();
    }

    @Override
    public void sendCaptcha(final CodeInputView.SendCallback callback) {
        // ErrorCallback ends the flow on a hard failure. SmsSendCallback handles the send outcome
        // and informs the view's SendCallback.
        new CaptchaTask(owner.context, owner.params.getDevId(), owner.params.getUid(), new ErrorCallback(this, owner.params.token), true, new SmsSendCallback(InputListener.this, callback)).execute();
    }

    @Override
    public void onForceSmsLogin() {
        owner.switchMode(2);
    }

    /**
     * captcha and password may each be null. pendingDialog, when given, is dismissed by
     * LoginResultCallback once the attempt resolves.
     */
    final void login(String captcha, String password, final Dialog pendingDialog) {
        new AccountLoginTask(owner.context, owner.params.getDevId(), owner.params.getUid(), owner.params.getLoginType(), owner.params.token, captcha, password, new LoginResultCallback(InputListener.this, pendingDialog)).execute();
    }
}
