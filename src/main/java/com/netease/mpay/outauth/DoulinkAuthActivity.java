/*
 * Login screen variant that authorizes an outside session with the chosen account. setupView ends
 * the flow when the SDK environment lacks support; otherwise it loads the app version and the
 * stored login account. After authentication, the selected user's token, the finished flag and
 * extraJson are passed to DouyinAuthTask. Every outcome goes through retFinish: close, back,
 * unsupported, task success and task failure. retFinish notifies the params callback if one is
 * set, then finishes with a RefreshResult.
 */
package com.netease.mpay.outauth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.MpayApi;
import com.netease.mpay.R;
import com.netease.mpay.SdkEnv;
import com.netease.mpay.User;
import com.netease.mpay.deeplink.DeepLinkHelper;
import com.netease.mpay.intent.DoulinkIntentData;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.Logger;
import com.netease.mpay.server.response.DouyinAuthResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.DouyinAuthTask;
import com.netease.mpay.ResourceUtils;

public class DoulinkAuthActivity extends AbstractLoginActivity<DoulinkIntentData> {

    /**
     * Starts false. It is passed to the task as its success flag and checked in retFinish.
     */
    private boolean finished = false;
    /**
     * Starts as an empty string; onAuthenticated rejects a null value with code -5.
     */
    private String extraJson = "";
    private String appVersion = "";
    private AccountInfo loginModule = null;

    public DoulinkAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void setupView() {
        if (!SdkEnv.isDoulinkSupported()) {
            // Reported with success true, so the params callback gets onSuccess and the -1 code
            // and message only reach the log.
            retFinish(true, -1, "not support");
            return;
        }
        appVersion = storage.configStore().getUserConfig().appVersion;
        loginModule = storage.accountStore().getAccount("login");
        super.setupView();
    }


    private void handleOAuthResult(boolean success) {
        // The delay is 500 ms, raised to 1000 ms when DeepLinkHelper reports active; the delayed
        // task is posted to the main looper.
        long delayMillis = 500L;
        if (DeepLinkHelper.getInstance().isActive()) {
            delayMillis = 1000L;
        }
        Logger.d("DoulinkAuth: handleOAuthResult delayMillis: " + delayMillis);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, delayMillis);
    }

    @Override
    public void startLoginFlow() {
        // Close is reported as success too, so code -4 only appears in the log.
        retFinish(true, -4, "close clicked");
    }

    @Override
    protected DoulinkIntentData createParams(Intent intent) {
        return new DoulinkIntentData(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Back is treated like close: it is reported as success with code -3, and the method
        // returns true.
        retFinish(true, -3, "back clicked");
        return true;
    }

    @Override
    protected LoginIntent.Mode getLoginConfig() {
        return LoginIntent.Mode.DEFAULT;
    }

    @Override
    protected String getSourceName() {
        return ResourceUtils.getString(activity, R.string.netease_mpay__choose_doulink_auth_account);
    }

    @Override
    protected void onAuthenticated(User user) {
        if (selectedUser == null) {
            retFinish(false, -5, ResourceUtils.getString(activity, R.string.netease_mpay__err_auth_login_no_user));
            return;
        }
        if (extraJson == null) {
            retFinish(false, -5, "extraJson is null");
            return;
        }
        selectUser(selectedUser);
        // finished is passed as the task's success argument and is false unless changed.
        authorizeDouyin(selectedUser, finished, extraJson);
    }

    private void authorizeDouyin(AccountInfo authBean, boolean success, String extraJson) {
        // Sends the selected account's token together with the success flag and extraJson.
        new DouyinAuthTask(activity, params.getGameId(), params.getLaunchConfig(), authBean.token, success, extraJson,
                new TaskCallback() {
                    public void handleSuccess(DouyinAuthResponse response) {
                        Logger.d("DoulinkAuth: douyinGameAuth onSuccess: " + response.success);
                        // A response whose success is false ends as failure code 3, even though
                        // the request itself succeeded.
                        if (!response.success) {
                            retFinish(false, 3, "unknown error");
                            return;
                        }
                        retFinish(true, 0, "success");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((DouyinAuthResponse) result);
                    }

                    @Override
                    public void onError(TaskErrorCode errorCode, String errMsg) {
                        Logger.d("DoulinkAuth: douyinGameAuth onFailure: " + errorCode + ", " + errMsg);
                        // The alert is shown, and retFinish then finishes the activity with the
                        // error code converted by MpayApi.ErrorCode.
                        dialog.show(errMsg);
                        int errCode = MpayApi.ErrorCode.convertErrCode(errorCode);
                        retFinish(false, errCode, errMsg);
                    }
                }).start()
                .execute();
    }

    private void retFinish(boolean success, int code, String message) {
        // 返回结果
        Logger.d("DoulinkAuth: retFinish: " + finished + ", " + success + ", " + code + ", " + message);
        // Both branches call handleOAuthResult. With finished set, the method returns before
        // notifying the callback or finishing.
        if (success) {
            handleOAuthResult(true);
            if (finished) {
                return;
            }
        } else {
            if (finished) {
                handleOAuthResult(false);
                return;
            }
            handleOAuthResult(false);
        }
        finished = true;
        // The callback is optional. On success it receives params.resultData, and the code and
        // message are dropped.
        if (params.callback != null) {
            if (success) {
                params.callback.onSuccess(params.resultData);
            } else {
                params.callback.onFailure(code, message);
            }
        }
        // 关闭页面
        params.handleResult(activity, new RefreshResult());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

}
