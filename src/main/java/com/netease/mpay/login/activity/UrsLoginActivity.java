/*
 * Runs the account-and-password login screen and its SMS-code variant. onCreate shows a
 * LoginContentView whose listener, UrsLoginCallback, turns each view event into a toast, a
 * navigation call or a background task. Looking up bound phones runs UrsLoginTask, and
 * RelatedMobileCallback picks a phone only when there is exactly one. Sending a code runs
 * CaptchaTask and reports back through SmsSendCallback. The password path and the SMS confirmation
 * dialog both end in startUrsLogin, which runs UrsLoginTask2 and passes a successful result to
 * intentData.handleResult (its security-message check). The nested callbacks reach this activity
 * only through their owner field.
 */
package com.netease.mpay.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.StringTemplates;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.RelatedMobilesResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.UrsLoginTask;
import com.netease.mpay.task.UrsLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.LoginContentView;
import com.netease.mpay.view.subview.UrsLoginView;

/**
 * 通行证登录activity
 */
public class UrsLoginActivity extends BaseLoginActivity {

    public UrsLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Reads the launching intent as AuthCallbackIntentData, which supplies the game id, launch
     * config and task params used by every task below.
     */
    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }


    /**
     * Receives the UrsLoginTask result for one account. It keeps the listener so it can reach the
     * owner, the selector to report a choice to, and the account to pass along with that choice.
     */
    class RelatedMobileCallback implements TaskCallback {
        final UrsLoginCallback callback;
        final UrsLoginView.RelatedMobileSelector selector;
        final String account;

        RelatedMobileCallback(UrsLoginCallback callback, UrsLoginView.RelatedMobileSelector selector, String account) {
            this.callback = callback;
            this.selector = selector;
            this.account = account;
        }

        public void onRelatedMobilesLoaded(RelatedMobilesResponse response) {
            // Only a list of exactly one mobile is selected automatically. Two or more are offered
            // in a chooser dialog, and zero mobiles show the no-bound-phone toast.
            if (response.mobiles.size() == 1) {
                selector.onMobileSelected(response.mobiles.get(0), account);
            } else if (response.mobiles.size() > 1) {
                String[] numbers = new String[response.mobiles.size()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = response.mobiles.get(i).mask;
                }
                final RelatedMobilesResponse loaded = response;
                new AlertDialog.Builder(callback.owner.activity).setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selector.onMobileSelected(loaded.mobiles.get(which), account);
                    }
                }).show();
            } else {
                callback.owner.toast(ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__urs_login_no_bind_phone));
            }
        }

        @Override
        public void onSuccess(Object result) {
            // The cast assumes UrsLoginTask delivers a RelatedMobilesResponse; any other type
            // throws ClassCastException here.
            onRelatedMobilesLoaded((RelatedMobilesResponse) result);
        }

        @Override
        public void onError(TaskCallback.TaskErrorCode errorCode, String message) {
            // Lookup errors go through the same owner.handleTaskError as login errors, with null
            // as the third argument.
            callback.owner.handleTaskError(errorCode, message, null);
        }
    }

    /**
     * Handles the outcome of one SMS send. It keeps the account and the chosen mobile so that a
     * later confirmation can log in with that mobile's number.
     */
    class SmsSendCallback implements CaptchaTask.CaptchaCallback {
        final UrsLoginCallback callback;
        final UrsLoginView.SmsCodeCallback smsCallback;
        final String account;
        final EmailRelatedMobile mobile;

        SmsSendCallback(UrsLoginCallback callback, UrsLoginView.SmsCodeCallback smsCallback, String account, EmailRelatedMobile mobile) {
            this.callback = callback;
            this.smsCallback = smsCallback;
            this.account = account;
            this.mobile = mobile;
        }

        /**
         * Confirm handler for the DialogHelper dialog shown when a failed send still returns a
         * result. Confirming logs in at once using that result's token.
         */
        class ConfirmDialogCallback implements DialogHelper.DialogCallback {
            final SmsSendCallback callback;
            final ServerException.SmsSendResult result;

            ConfirmDialogCallback(SmsSendCallback callback, ServerException.SmsSendResult result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onConfirm(Dialog dialog) {
                // The mobile number goes in the password position, with no captcha, result.token
                // as the SMS token and no failure callback. The dialog itself is passed as
                // loadingDialog, so startUrsLogin dismisses it on success and on errors whose
                // keepDialog() is false.
                callback.callback.owner.startUrsLogin(callback.account, callback.mobile.mobileNumber, null, result.token, null, dialog);
            }
        }

        @Override
        public void onSmsFailure(String reason, ServerException.SmsSendResult result) {
            // A non-null result is shown as a confirmation dialog; without one, only the reason
            // text is toasted.
            if (result != null) {
                DialogHelper.showSmsDialog(callback.owner.activity, result, new ConfirmDialogCallback(this, result));
            } else {
                callback.owner.toast(reason);
            }
        }

        @Override
        public void onSuccess() {
            // The success toast is shown first, then smsCallback tells the view that the code was
            // sent.
            callback.owner.toast(ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__sms_send_success));
            smsCallback.onSuccess();
        }
    }

    /**
     * Listener handed to LoginContentView. Every method forwards to the owning activity, either
     * directly or by building a task whose callback holds this listener.
     */
    class UrsLoginCallback implements LoginContentView.LoginContentListener {
        final UrsLoginActivity owner;

        UrsLoginCallback(UrsLoginActivity owner) {
            this.owner = owner;
        }

        @Override
        public void showFormatError() {
            owner.toast(StringTemplates.format(owner.activity, owner.intentData.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        }

        @Override
        public void onReturnToStart() {
            owner.returnToStart();
        }

        @Override
        public void showUrsInputHint() {
            owner.toast(StringTemplates.format(owner.activity, owner.intentData.getGameId(), R.string.netease_mpay__login_input_urs_template, 1));
        }

        @Override
        public void queryRelatedMobiles(String account, UrsLoginView.RelatedMobileSelector selector) {
            // Each query gets its own RelatedMobileCallback holding its own account and selector,
            // so a result always reaches the selector that asked for it.
            new UrsLoginTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getLaunchConfig(), account, new RelatedMobileCallback(this, selector, account)).execute();
        }

        @Override
        public void showToast(String hint) {
            owner.toast(hint);
        }

        @Override
        public void onSwitchLoginMode() {
            owner.switchLoginMode();
        }

        @Override
        public void sendSmsCode(EmailRelatedMobile mobile, String account, UrsLoginView.SmsCodeCallback smsCallback) {
            // SmsSendRequest pairs the selected mobile's number with the account, and the result
            // goes to a SmsSendCallback that remembers both for the follow-up login.
            new CaptchaTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getLaunchConfig(), new CaptchaTask.SmsSendRequest(mobile.mobileNumber, account),
                true, new SmsSendCallback(this, smsCallback, account, mobile)).execute();
        }

        @Override
        public void startLogin(String account, String password, String captchaResponse, UrsLoginView.LoginFailureCallback failureCallback) {
            // The password path has no SMS token and no dialog to dismiss. It passes the view's
            // failureCallback so the view can be told when login fails.
            owner.startUrsLogin(account, password, captchaResponse, null, failureCallback, null);
        }
    }

    /**
     * Common end point of the password and SMS-confirmation paths. It runs UrsLoginTask2 with the
     * given credentials plus intentData's task params. loadingDialog and failureCallback may each
     * be null, and both are checked before use.
     */
    final void startUrsLogin(String account, String password, String captchaResponse, String smsToken, final UrsLoginView.LoginFailureCallback failureCallback,
        final Dialog loadingDialog) {
        new UrsLoginTask2(activity, intentData.getGameId(), intentData.getLaunchConfig(), ((AuthCallbackIntentData) intentData).createTaskParams(), password, captchaResponse, smsToken, account, true, new BaseLoginTask.LoginCallback() {
            @Override
            public void onLoginSuccess(String gameAccount, LoginResponse2 response2) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On success the account and response are wrapped in a LoginResult and passed to
                // handleResult, which checks for an unread security message.
                ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginResult(gameAccount, response2));
            }

            @Override
            public void onTaskError(TaskCallback.TaskErrorCode code, String reason) {
                // The dialog stays open when code.keepDialog() is true; otherwise it is dismissed
                // before the error is handled.
                if (loadingDialog != null && !code.keepDialog()) {
                    loadingDialog.dismiss();
                }
                handleTaskError(code, reason, null);
                // failureCallback runs only for codes whose isHandled() is false. The SMS-dialog
                // path passes null, so it never receives this call.
                if (failureCallback != null && !code.isHandled()) {
                    failureCallback.onFailure();
                }
            }
        }).execute();
    }

    /**
     * Built when the field is initialised, so the listener already points at this activity before
     * onCreate creates the view.
     */
    private LoginContentView.LoginContentListener contentListener = new UrsLoginCallback(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored UserConfig for this game id shapes the view through createViewConfig.
        UserConfig userConfig = new AccountStorage(activity, intentData.getGameId()).configStore().getUserConfig();
        // The view's hint uses the same template and argument as showUrsInputHint.
        LoginContentView contentView = new LoginContentView(activity, StringTemplates.format(activity, intentData.getGameId(), R.string.netease_mpay__login_input_urs_template, 1),
            contentListener, buildViewState(userConfig));
        contentView.show();
    }
}
