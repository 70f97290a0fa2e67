/*
 * Runs a guest login whose last request argument is a username set through setUsername. A success
 * is finished the same way as the automatic login's guest path: stop loading with 0, set the
 * stored password to null, call completeLogin and record the first login time. An error only stops
 * loading with 1 and is rethrown, with no retry.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.GuestLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.widget.LoadingHelper;

import java.util.Date;

public class PendingLoginTask extends Tasks {

    private String username;

    public PendingLoginTask(Activity activity, String gameId, String gameKey, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, new TaskParams(), true, resultCallback);
    }

    /**
     * Call this before the task runs, because buildLoginRequest reads the field. If it is never
     * called, the request carries null, as in the automatic login's retry. Returns this for
     * chaining.
     */
    public PendingLoginTask setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        LoadingHelper.hide();
        return new GuestLoginRequest(this.appId, taskContext.userInfo.userId, taskContext.userInfo.deviceId, username);
    }

    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 loginResponse) {
        LoadingHelper.setState(0, 0);
        AccountInfo localAccount = taskContext.storage.accountStore().getCurrent(null);
        if (localAccount != null) {
            taskContext.storage.accountStore().updatePassword(localAccount.account, null);
        }
        completeLogin(taskContext, loginResponse, new LoginRules.ResponseWrapper(loginResponse), true);

        SessionRecord sessionRecord = taskContext.storage.getSessionStore().sessionRecord();
        sessionRecord = sessionRecord == null ? new SessionRecord() : sessionRecord;
        // The time is written only when no positive value is stored yet, in whole seconds since
        // the epoch.
        if (sessionRecord.loginTime <= 0) {
            sessionRecord.loginTime = new Date().getTime() / 1000;
            taskContext.storage.getSessionStore().saveRecord(sessionRecord);
        }
    }

    @Override
    protected LoginResponse2 onLoginError(TaskContext taskContext, ServerException ex) throws ServerException {
        LoadingHelper.setState(1, 0);
        throw ex;
    }
}
