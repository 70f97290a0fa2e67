/*
 * Sends a password login for a pending login (its uid, login type and token) through the Tasks
 * base, which stores the answered account and reports to the TaskCallback's onVerifySuccess or
 * onLoginFailure.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.PasswordLoginRequest;

/**
 * Finishes a pending login with the account's password.
 */
public class PasswordLoginTask extends Tasks {
    private final String uid;
    private final int loginType;
    private final String token;
    private final String password;

    public PasswordLoginTask(Activity activity, String gameId, String uid, int loginType, String token, String password, TaskCallback callback) {
        // Config is null and TaskParams is the default (no designated uid, no guest bind);
        // progress is shown.
        super(activity, gameId, null, new TaskParams(), true, callback);
        this.uid = uid;
        this.loginType = loginType;
        this.token = token;
        this.password = password;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        return new PasswordLoginRequest(taskContext.userInfo.userId, uid, loginType, token, password);
    }
}
