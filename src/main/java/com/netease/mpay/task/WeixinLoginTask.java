/*
 * Builds a login request from a WeChat authorization code. The code given to the constructor is
 * sent as the single "code" parameter to the weixin OAuth path, together with the context's user
 * id.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OauthLoginRequest;

/**
 * Exchanges WeChat's authorization code for the game's account.
 */
public class WeixinLoginTask extends BaseLoginTask {
    /**
     * Kept unchanged until buildLoginRequest sends it.
     */
    private final String code;

    public WeixinLoginTask(Activity activity, String gameId, String config, TaskParams taskParams, String code, LoginCallback callback) {
        super(activity, gameId, config, taskParams, true, callback);
        this.code = code;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException {
        return new OauthLoginRequest("/mpay/oauth/weixin", taskContext.userInfo.userId).with("code", code);
    }
}
