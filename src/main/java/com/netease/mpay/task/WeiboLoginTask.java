/*
 * Turns a Weibo OAuth token into a login request. The SDK's Oauth2AccessToken is kept from
 * construction, and buildLoginRequest sends its uid and access token to the weibo OAuth path along
 * with the context's user id.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OauthLoginRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Exchanges the Weibo SDK's access token (with its Weibo uid) for the game's account.
 */
public class WeiboLoginTask extends BaseLoginTask {
    /**
     * Only read when the request is built, not at construction.
     */
    private final Oauth2AccessToken accessToken;

    public WeiboLoginTask(Activity activity, String gameId, String config, TaskParams taskParams, Oauth2AccessToken accessToken, LoginCallback callback) {
        super(activity, gameId, config, taskParams, true, callback);
        this.accessToken = accessToken;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException {
        return new OauthLoginRequest("/mpay/oauth/weibo", taskContext.userInfo.userId)
                .with("uid", accessToken.getUid()).with("access_token", accessToken.getAccessToken());
    }
}
