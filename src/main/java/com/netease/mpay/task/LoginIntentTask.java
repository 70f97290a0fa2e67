package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.AppContext;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;

/**
 * A stored account logged in again for a login intent: the account the intent data designates
 * (in its game's storage, with its launch config) logs in with its token (UserLoginTask). Each
 * login answer completes as the app context's token login (for the request code) with the intent
 * data the subclass gives for it, a failure goes to onError; retry runs the caller's retry.
 */
public abstract class LoginIntentTask {
    protected final Activity activity;
    protected final Integer requestCode;
    /** The caller's retry. */
    protected final Runnable runnable;
    /** The login intent's data: the game and the designated account, set by the subclass. */
    protected AuthCallbackIntentData intentData;

    protected LoginIntentTask(Activity activity, Integer requestCode, Runnable retry) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.runnable = retry;
    }

    /**
     * The intent data the login answer (for this device's id) goes to.
     */
    protected abstract AuthCallbackIntentData createIntentData(String requestId, LoginResponse2 response);

    protected abstract void onError(TaskCallback.TaskErrorCode errorCode, String errorMessage);

    protected void retry() {
        if (runnable != null) {
            runnable.run();
        }
    }

    public LoginIntentTask execute() {
        IntentData.CommonData data = intentData.getCommonData();
        AccountInfo account = new AccountStorage(activity, data.gameId).accountStore().getAccount(intentData.designatedUid);
        new UserLoginTask(activity, data.gameId, data.config, account, false, new Tasks.LoginCallback() {
            @Override
            public void onSuccess(String devId, LoginResponse2 response) {
                AppContext.getInstance().startLogin(activity, createIntentData(devId, response), devId, response, null, null, requestCode);
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode code, String message) {
                LoginIntentTask.this.onError(code, message);
            }
        }, null).execute();
        return this;
    }
}
