/*
 * Routes a finished login task to one LoginCallback. The superclass gets a null callback, so each
 * result comes back here and ends as either a success carrying the device id and login answer, or
 * an error carrying its code and message.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.core.Result;
import com.netease.mpay.task.core.TaskCallback.TaskErrorCode;

/**
 * A login task that tells one LoginCallback how it ended.
 */
public abstract class BaseLoginTask extends Tasks {

    public interface LoginCallback {
        void onLoginSuccess(String devId, LoginResponse2 response);

        void onTaskError(TaskErrorCode code, String reason);
    }

    private final LoginCallback loginCallback;

    protected BaseLoginTask(Activity activity, String gameId, String config, TaskParams taskParams, boolean showProgress, LoginCallback loginCallback) {
        // The superclass's own callback is null, so the caller hears only through loginCallback.
        super(activity, gameId, config, taskParams, showProgress, null);
        this.loginCallback = loginCallback;
    }

    @Override
    protected void handleResult(Result result, Tasks.LoginCallback callback) {
        // Exactly one of the two callback methods runs for each result.
        if (result.isSuccess()) {
            loginCallback.onLoginSuccess(result.devId, result.response);
        } else {
            loginCallback.onTaskError(result.code, result.message);
        }
    }
}
