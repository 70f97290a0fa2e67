/*
 * Logs a stored account in again through the LoginIntentTask flow, returning one
 * AuthCallbackIntentData for every login response. On error it first records the account's uid and
 * channel in storage, then hands the failure to AppContext's login handling. The error handler
 * given there either retries at once or asks the user through a dialog whose action retries.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AppContext;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.MessageDialog;

/**
 * 重新登录
 */
public class ReloginTask extends LoginIntentTask {
    private final String appId;
    private final String channelCode;
    private final MpayConfig config;
    private final AuthenticationCallback callback;
    private final AccountInfo account;
    private final AccountStorage accountStorage;

    public ReloginTask(Activity thumbnail,
                       String appId,
                       String channelCode,
                       MpayConfig config,
                       AuthenticationCallback callback,
                       AccountInfo account,
                       Integer requestCode,
                       Runnable retry) {
        super(thumbnail, requestCode, retry);
        this.appId = appId;
        this.channelCode = channelCode;
        this.config = config;
        this.callback = callback;
        this.account = account;
        // Storage is scoped to appId, so saveAccount in onError writes under the same app.
        this.accountStorage = new AccountStorage(thumbnail, appId);
        // Built once here, so account must be non-null because its uid is read. The same object is
        // reused for every later login response.
        this.intentData = new AuthCallbackIntentData(new IntentData.CommonData(appId, channelCode, config == null ? null : config.serverUrl),
                callback, account.uid, false);
    }

    @Override
    protected AuthCallbackIntentData createIntentData(String requestId, LoginResponse2 response) {
        // requestId and response are ignored; the intent data prepared in the constructor is
        // always returned.
        return intentData;
    }

    @Override
    protected void onError(TaskCallback.TaskErrorCode errorCode, String errorMessage) {
        // The uid and channel are saved before the login fallback starts, so they are stored
        // whichever branch the error handler takes.
        accountStorage.accountStore().saveAccount(account.uid, channelCode);
        AppContext.getInstance().startLogin(activity,
                intentData,
                errorCode,
                account,
                new ActivityLauncher.Options(true),
                callback,
                new AppContext.ErrorHandler() {
                    @Override
                    public void handle() {
                        // Accounts flagged autoRetry retry immediately without showing any dialog.
                        if (account.autoRetry) {
                            retry();
                            return;
                        }

                        // Otherwise the user sees the login-again message, and its action runs the
                        // same retry.
                        new MessageDialog(activity).show(
                                ResourceUtils.getString(activity, R.string.netease_mpay__login_again),
                                ResourceUtils.getString(activity, R.string.netease_mpay__confirm), (dialog, which) -> retry()
                        );
                    }
                }
        );
    }
}
