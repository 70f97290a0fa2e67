/*
 * Shows the related-login screen through RelatedLoginView, with the listener field receiving user
 * actions. A login request runs RelatedLoginTask. When that task needs verification,
 * showVerifyDialog stores the verify token and launches a login through AppContext. The returned
 * LoginResult passes through verifyThenRun, which checks the token with VerifyTokenTask before
 * normal result handling, and handleResult applies the same check to results from the base class.
 * verifyToken is the state shared by these steps and is cleared after every check, success or
 * error, so each token is checked at most once.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppContext;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LaunchOptions;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.RelatedLoginParams;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.ServerLoginState;
import com.netease.mpay.server.response.VerifyResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.RelatedLoginTask;
import com.netease.mpay.task.VerifyTokenTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.RelatedLoginView;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.dialog.DialogBuilder;

public class RelatedLoginActivity extends BaseLoginActivity<RelatedLoginParams> {

    /**
     * Set in onCreate and read by loadAvatar, so avatars only load after onCreate has run.
     */
    private AvatarLoader bindInfo;
    private String verifyToken;

    private final RelatedLoginView.Listener listener = new RelatedLoginView.Listener() {
        @Override
        public void onCancel() {
            RelatedLoginActivity.this.onCancel();
        }

        @Override
        public void onBack() {
            RelatedLoginActivity.this.onBack();
        }

        @Override
        public void onHelp() {
            // The bind tip is split into one dialog line per newline; a null tip gives a null
            // array.
            String bindTip = params.getBindTip();
            String[] tips = (null != bindTip) ? (bindTip.split("\n")) : (null);
            getDialogBuilder().show(ResourceUtils.getString(context, R.string.netease_mpay__help), tips);
        }

        @Override
        public void onLoginRequest(String clientUsername, final int type) {
            new RelatedLoginTask(context, params.getDevId(), params.getUid(), params.getLoginType(), params.token, params.getLoginChannel(),
                    clientUsername, new RelatedLoginTask.Callback() {
                @Override
                public void onVerifyRequired(String token) {
                    // type is carried into the dialog so the verify launch uses the request type
                    // the view asked for.
                    showVerifyDialog(token, type);
                }

                @Override
                public void onRelatedFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
                    // params.callback is passed along so showError can report to the caller.
                    showError(errCode, errMsg, params.callback);
                }

                @Override
                public void onRelatedSuccess(String deviceId, LoginResponse2 loginResponse) {
                    handleLoginResponse(deviceId, loginResponse);
                }
            }).execute();
        }

        @Override
        public void onRelatedLogin(String productLogin2BindLaunch) {
            AppContext.LaunchRequest launchRequest = new AppContext.LaunchRequest(1);
            // This launch goes straight to handleActivityResult and does not pass through
            // verifyThenRun here.
            AppContext.getInstance().launch(context, params.getLaunchIntent(), launchRequest, 6, new AppContext.ResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
                    RelatedLoginActivity.this.handleActivityResult(requestCode, resultCode, data, result);
                }
            });
        }

        @Override
        public void loadAvatar(ImageView avatar, int avatarMode) {
            // The avatar mode selects which stored login state supplies the image.
            ServerLoginState state = bindInfo.forType(avatarMode);
            state.loadAvatar(context, params.getDevId(), avatar);
        }
    };

    public RelatedLoginActivity(FragmentActivity host) {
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
    protected RelatedLoginParams createParams(Intent intent) {
        return new RelatedLoginParams(intent);
    }

    private void showVerifyDialog(final String token, final int type) {
        final DialogBuilder builder = new DialogBuilder(context);
        builder.show(ResourceUtils.getString(context, R.string.netease_mpay__related_login_need_verify_tips),
                ResourceUtils.getString(context, R.string.netease_mpay__go_verify),
                null,
                new DialogBuilder.Listener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        builder.dismiss();

                        // Stored before the launch so the result callback, or handleResult, can
                        // verify it when the login returns.
                        verifyToken = token;

                        AppContext.LaunchRequest launchRequest = new AppContext.LaunchRequest(type);

                        // For type 1, the launched flow shows only the login UI.
                        if (type == 1) {
                            launchRequest.setOptions(LaunchOptions.Mode.ONLY_SHOW_LOGIN_UI);
                        }

                        AppContext.getInstance().launch(context, params.getLaunchIntent(), launchRequest, 6, new AppContext.ResultCallback() {
                            @Override
                            public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final IntentResult result) {
                                // Only a LoginResult is verified first; any other result is
                                // handled directly.
                                if (result instanceof LoginResult) {
                                    verifyThenRun((LoginResult) result, new Runnable() {
                                        @Override
                                        public void run() {
                                            handleActivityResult(requestCode, resultCode, data, result);
                                        }
                                    });
                                    return;
                                }
                                handleActivityResult(requestCode, resultCode, data, result);
                            }
                        });
                    }

                    @Override
                    public void onClose() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserConfig cfg = new AccountStorage(context, params.getDevId()).configStore().getUserConfig();

        bindInfo = AvatarLoader.get(context, params.getDevId());
        // The view config receives the token, the negation of params.verifyConfig.enabled and the
        // client username.
        new RelatedLoginView(context, new RelatedLoginView.Config(params.token, !params.verifyConfig.enabled, params.clientUsername), listener, buildViewState(cfg)).show();
    }

    private void verifyThenRun(final LoginResult result, final Runnable next) {
        // With no pending token, nothing is verified and the next step runs at once.
        if (TextUtils.isEmpty(verifyToken)) {
            next.run();
            return;
        }

        new VerifyTokenTask(context, params.getDevId(), params.getUid(), verifyToken, new TaskCallback() {
            private void onVerified(VerifyResponse verifyResponse) {
                // The success toast appears only when the server confirms and the result carries a
                // masked mobile, which is formatted into the message.
                if (verifyResponse.success) {
                    String maskedMobile = result.maskRelatedMobile;
                    if (!TextUtils.isEmpty(maskedMobile)) {
                        toast(ResourceUtils.getString(context, R.string.netease_mpay__related_login_verify_success, maskedMobile));
                    }
                }

                // Cleared before next runs, so a later result does not recheck the same token.
                verifyToken = null;
                next.run();
            }

            @Override
            public void onSuccess(Object response) {
                onVerified((VerifyResponse) response);
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errCode, String errMsg) {
                // Verification errors are not shown, and the login result still proceeds.
                verifyToken = null;
                next.run();
            }
        }).execute();
    }

    @Override
    protected void handleResult(final IntentResult result) {
        if (result instanceof LoginResult) {
            // Results that arrive through the base class pass the same token check before the base
            // handling runs.
            verifyThenRun((LoginResult) result, new Runnable() {
                @Override
                public void run() {
                    RelatedLoginActivity.super.handleResult(result);
                }
            });
            return;
        }

        super.handleResult(result);
    }
}
