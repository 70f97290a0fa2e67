/*
 * Drives a verification-code login screen. onCreate loads the stored user config for the device
 * id, then builds and shows a VerifyCodeView, and the view reports user actions back through the
 * listener field. Sending a code runs SendSmsTask, and submitting a code runs VerifyCodeLoginTask.
 * A verified login goes to handleLoginResponse from BaseLoginActivity. When a send fails with a
 * server SmsSendResult, a dialog is offered whose confirm retries the login with no code but with
 * that result's token. Back and cancel both defer to the base class and then reset the loading
 * state.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.VerifyCodeParams;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.SendSmsTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.VerifyCodeLoginTask;
import com.netease.mpay.view.content.VerifyCodeView;
import com.netease.mpay.view.subview.CodeInputView;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoadingHelper;

public class VerifyCodeActivity extends BaseLoginActivity<VerifyCodeParams> {
    private VerifyCodeView contentView;
    /**
     * The view gets this listener in onCreate. Its callbacks read params and contentView, so they
     * only make sense once onCreate has run.
     */
    private final VerifyCodeView.Listener listener = new VerifyCodeView.Listener() {
        @Override
        public void onCancel() {
            VerifyCodeActivity.this.onCancel();
        }

        @Override
        public void onBack() {
            VerifyCodeActivity.this.onBack();
        }

        @Override
        public void onCountdown(int countDown) {
            // Countdown ticks from the view are passed straight back to the same view to display.
            contentView.setCountdown(countDown);
        }

        @Override
        public void sendCode(final int sendType, final CodeInputView.SendCallback callback) {
            // Each outcome is reported twice: as a toast and through the view's SendCallback. That
            // callback may be null, so it is checked before each use.
            new SendSmsTask(context, params.getDevId(), params.getUid(), params.token, sendType, new SendSmsTask.Callback() {
                @Override
                public void onSuccess() {
                    // send type 2 is a voice code, anything else an SMS
                    toast(ResourceUtils.getString(context, (2 == sendType) ? R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A plain send failure ends the whole flow with a DefaultResult instead of
                    // letting the user retry here, then shows the message.
                    params.handleResult(context, new DefaultResult());
                    toast(message);
                }

                @Override
                public void onSmsFailure(String message, final ServerException.SmsSendResult smsSendResult) {
                    // With a send result the user gets the dialog path; without one, only the
                    // message is shown. On both branches the view's callback then receives
                    // onFailure, right after the dialog appears and not after its login finishes.
                    if (null != smsSendResult) {
                        DialogHelper.showSmsDialog(context, smsSendResult, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(final Dialog dialog) {
                                // Passing null as the code and adding the dialog's token through
                                // withToken lets the login rest on the server-provided token. The
                                // dialog stays open on failure and is only dismissed on success.
                                new VerifyCodeLoginTask(context, params.getDevId(), params.getUid(), params.getLoginType(), params.token, null, new Tasks.TaskCallback() {
                                    @Override
                                    public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
                                        toast(errMsg);
                                    }

                                    @Override
                                    public void onVerifySuccess(String deviceId, LoginResponse2 loginResponse) {
                                        dialog.dismiss();
                                        LoadingHelper.setState(0, 0);
                                        handleLoginResponse(deviceId, loginResponse);
                                    }
                                }).withToken(smsSendResult.token).execute();
                            }
                        });
                    } else {
                        toast(message);
                    }
                    if (null != callback) {
                        callback.onFailure();
                    }
                }
            }).execute();
        }

        @Override
        public void submitCode(final int codeMode, final String code) {
            // An empty or null code never reaches the server; the user is prompted to enter the
            // code instead.
            if (TextUtils.isEmpty(code)) {
                toast(ResourceUtils.getString(context, R.string.netease_mpay__login_input_captcha));
                return;
            }

            new VerifyCodeLoginTask(context, params.getDevId(), params.getUid(), params.getLoginType(), params.token, code, new Tasks.TaskCallback() {
                @Override
                public void onVerifySuccess(String deviceId, LoginResponse2 loginResponse) {
                    LoadingHelper.setState(0, 0);
                    handleLoginResponse(deviceId, loginResponse);
                }

                @Override
                public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
                    toast(errMsg);
                    // codeMode is handed back so the view can mark the input that was rejected.
                    contentView.showCaptchaError(codeMode);
                }
            }).execute();
        }

        @Override
        public void showToast(String message) {
            toast(message);
        }
    };

    public VerifyCodeActivity(FragmentActivity host) {
        super(host);
    }

    @Override
    public void onBack() {
        super.onBack();
        LoadingHelper.setState(1, 0);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        LoadingHelper.setState(1, 0);
    }

    @Override
    protected VerifyCodeParams createParams(Intent intent) {
        return new VerifyCodeParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user config feeds buildViewState, so the view reflects the saved settings for
        // this device id.
        UserConfig cfg = new AccountStorage(context, params.getDevId()).configStore().getUserConfig();

        contentView = new VerifyCodeView(context, new VerifyCodeView.Config(params.token, params.verifyConfig), listener, buildViewState(cfg));
        contentView.show();
    }
}
