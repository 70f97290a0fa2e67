/*
 * Exchanges an auth code for the game's account: the Tasks base sends the request to
 * /mpay/oauth/mauth off the main thread, stores the answered account and tells the callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OauthLoginRequest;

/**
 * Exchanges the MAuth app's auth code for the game's account.
 */
public class MAuthLoginTask extends Tasks {
    private final String authCode;

    public MAuthLoginTask(Activity activity, String gameId, String config, TaskParams taskParams, String authCode, LoginCallback callback) {
        super(activity, gameId, config, taskParams, true, null);
        // The base gets no result callback, so this LoginCallback alone hears success or failure.
        this.callback = callback;
        this.authCode = authCode;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException {
        return new OauthLoginRequest("/mpay/oauth/mauth", taskContext.userInfo.userId).with("auth_code", authCode);
    }
}
