/*
 * Exchanges a Google sign-in token for a login. buildLoginRequest wraps the game id, the context's
 * user id and the token, and a success goes to completeLogin. On failure, onLoginError may sign
 * the Google client out before passing the error on. Unlike the other tasks here, it passes false
 * as the fifth argument to Tasks.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.GoogleLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;

public class GoogleLoginTask extends Tasks {
    /**
     * Read only on the error path, to sign out after a rejected login.
     */
    private GoogleApiClient googleApiClient;
    private String token;

    public GoogleLoginTask(Activity activity, String gameId, String gameKey, TaskParams taskParams, GoogleApiClient googleApiClient, String token, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, taskParams, false, resultCallback);
        this.googleApiClient = googleApiClient;
        this.token = token;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        return new GoogleLoginRequest(this.appId, taskContext.userInfo.userId, this.token);
    }

    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 loginResponse) {
        completeLogin(taskContext, loginResponse, new LoginRules.ResponseWrapper(loginResponse), true);
    }

    @Override
    protected LoginResponse2 onLoginError(TaskContext taskContext, ServerException ex) throws ServerException {
        // Sign-out needs three things: the context holds no signInInfo, the failure is a
        // LoginException, and the client is still connected. Other errors leave the Google session
        // untouched. Every path rethrows, so this hook never supplies a response.
        if(taskContext.signInInfo == null && ex instanceof ServerException.LoginException) {
            if(this.googleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(this.googleApiClient);
            }
        }
        throw ex;
    }

    @Override
    protected boolean shouldShowProgress() {
        return true;
    }
}
