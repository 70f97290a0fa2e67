/*
 * Connects the SMS login view to the activity's dialog helper. Button events do one of four
 * things: finish the activity (a RefreshResult when re-logging in, the game id otherwise), open
 * account switching, close, or log out. Sending an SMS runs a CaptchaTask; its errors go to
 * LogoutErrorCallback and its outcome to SmsSendCallback. Submitting a code runs an SmsSendTask
 * through login, and LoginResultCallback receives the result. Every callback reaches shared state
 * only through the dialog helper and its params.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.content.SmsLoginView;
import com.netease.mpay.view.subview.CaptchaInputView;

class LoginViewCallbacks implements SmsLoginView.Callback {
    final DialogHelper dialogHelper;

    LoginViewCallbacks(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onLoginClick() {
        if (this.dialogHelper.params.isRelogin) {
            this.dialogHelper.params.handleResult(this.dialogHelper.activity, new RefreshResult());
        } else {
            this.dialogHelper.params.finishWithGameId(this.dialogHelper.activity, this.dialogHelper.params.gameId);
        }
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onSwitchAccount() {
        this.dialogHelper.showSwitchAccount();
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onCancel() {
        this.dialogHelper.close(2);
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onLogout() {
        this.dialogHelper.logout();
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onSendSms(CaptchaInputView.SendCallback sendCallback) {
        new CaptchaTask(this.dialogHelper.activity, this.dialogHelper.params.getAppId(), this.dialogHelper.params.getUid(), new LogoutErrorCallback(this, this.dialogHelper.params.gameId), true, new SmsSendCallback(this, sendCallback)).execute();
    }

    @Override // com.netease.mpay.view.content.SmsLoginView.Callback
    public void onCaptchaSubmit(String sms) {
        // A null or empty code never starts a task; the user is asked to enter the captcha
        // instead.
        if (TextUtils.isEmpty(sms)) {
            this.dialogHelper.toast(ResourceUtils.getString(this.dialogHelper.activity, R.string.netease_mpay__login_input_captcha));
        } else {
            // This path passes no security password and no dialog, so LoginResultCallback has
            // nothing to dismiss.
            login(sms, null, null);
        }
    }

    /**
     * Callers may supply a security password and a dialog; the dialog is dismissed on success and
     * on most failures.
     */
    final void login(String smsCode, String securityPwd, Dialog dialog) {
        new SmsSendTask(this.dialogHelper.activity, this.dialogHelper.params.getAppId(), this.dialogHelper.params.getUid(), this.dialogHelper.params.getLoginData(), this.dialogHelper.params.gameId, smsCode, securityPwd, this.dialogHelper.params.isRelogin, new LoginResultCallback(this, dialog)).execute();
    }
}
