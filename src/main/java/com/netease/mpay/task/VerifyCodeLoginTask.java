/*
 * Builds the request that completes a pending login. The constructor holds the uid, login type,
 * token and code, withToken can add an SMS token, and buildLoginRequest packs them with the
 * context's user id into a VerifyCodeLoginRequest.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.VerifyCodeLoginRequest;

/**
 * Finishes a pending login with the code sent for it (or, withToken, with the token of an SMS
 * the user sent).
 */
public class VerifyCodeLoginTask extends Tasks {
    private final String uid;
    private final int loginType;
    private final String token;
    private final String code;
    /**
     * Stays null unless withToken is called before the request is built, and is then passed on
     * unchanged.
     */
    private String smsToken;

    public VerifyCodeLoginTask(Activity activity, String gameId, String uid, int loginType, String token, String code, TaskCallback callback) {
        super(activity, gameId, null, new TaskParams(), true, callback);
        this.uid = uid;
        this.loginType = loginType;
        this.token = token;
        this.code = code;
    }

    public VerifyCodeLoginTask withToken(String smsToken) {
        this.smsToken = smsToken;
        return this;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        return new VerifyCodeLoginRequest(taskContext.userInfo.userId, uid, loginType, token, code, smsToken);
    }
}
