/*
 * Turns QQ's login answer into the game's account. parse checks the answer and yields a Token. The
 * task sends that token's open id and access token to /mpay/oauth/qq through the Tasks base, which
 * stores the account and tells the LoginCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OauthLoginRequest;

import org.json.JSONObject;

/**
 * Exchanges the QQ login's token (open id and access token) for the game's account.
 */
public class QqLoginTask extends Tasks {

    /**
     * What QQ's login answered; null from parse when it lacks either part.
     */
    public static class Token {
        public final String openId;
        public final String accessToken;

        public Token(String openId, String accessToken) {
            this.openId = openId;
            this.accessToken = accessToken;
        }
    }

    public static Token parse(Object response) {
        if (!(response instanceof JSONObject)) {
            return null;
        }
        // optString with a null fallback gives null for a missing key, and the isEmpty checks
        // below catch empty values; for example {"openid":"a","access_token":""} yields null.
        String openId = ((JSONObject) response).optString("openid", null);
        String accessToken = ((JSONObject) response).optString("access_token", null);
        if (openId == null || openId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        return new Token(openId, accessToken);
    }

    private final Token token;

    public QqLoginTask(Activity activity, String gameId, String config, TaskParams taskParams, Token token, LoginCallback callback) {
        super(activity, gameId, config, taskParams, true, null);
        // The LoginCallback is set here rather than passed to the base, whose result callback
        // stays null.
        this.callback = callback;
        this.token = token;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException {
        return new OauthLoginRequest("/mpay/oauth/qq", taskContext.userInfo.userId)
                .with("openid", token.openId).with("access_token", token.accessToken);
    }
}
