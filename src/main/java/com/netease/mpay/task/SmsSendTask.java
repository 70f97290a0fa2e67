/*
 * Logs a stored account in again with an SMS code. The request carries the pending login's uid and
 * data, the code, a security password, the relogin flag and a game id kept apart from the task's
 * own app id.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.SmsLoginRequest;

/**
 * Logs a stored account in again with the SMS code sent to its mobile.
 */
public class SmsSendTask extends Tasks {
    private final String uid;
    private final String loginData;
    private final String gameId;
    private final String smsCode;
    private final String securityPwd;
    private final boolean isRelogin;

    public SmsSendTask(Activity activity, String appId, String uid, String loginData, String gameId, String smsCode, String securityPwd,
                       boolean isRelogin, LoginCallback callback) {
        // The app id picks the storage and the server, and only the LoginCallback set below hears
        // the outcome.
        super(activity, appId, null, new TaskParams(), true, null);
        this.uid = uid;
        this.loginData = loginData;
        this.gameId = gameId;
        this.smsCode = smsCode;
        this.securityPwd = securityPwd;
        this.isRelogin = isRelogin;
        this.callback = callback;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        return new SmsLoginRequest(taskContext.userInfo.userId, uid, loginData, gameId, smsCode, securityPwd, isRelogin);
    }
}
