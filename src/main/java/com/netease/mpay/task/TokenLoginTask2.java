/*
 * Logs in with a token through BaseTask2 rather than Tasks. start runs execute, and the base class
 * calls buildRequest. buildRequest sends a TokenLoginRequest for the session's user id and returns
 * the server's reply cast to TokenResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.TokenResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class TokenLoginTask2 extends BaseTask2 {
    private String token;

    public TokenLoginTask2(Activity activity, String gameId, String gameKey, String token, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, resultCallback);
        this.token = token;
    }

    @Override
    protected TokenResponse buildRequest(TaskSession session) throws ServerException {
        TokenLoginRequest request = new TokenLoginRequest(session.getDevice().devId, token);
        return (TokenResponse) new ServerCaller(activity, appId, config).send(request);
    }

    /**
     * Returns this, so a caller can create, start and keep the task in one expression.
     */
    public TokenLoginTask2 start() {
        super.execute();
        return this;
    }
}
