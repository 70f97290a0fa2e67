/*
 * Logs in by username alone. buildLoginRequest rejects an empty username and otherwise builds a
 * UsernameOnlyLoginRequest for the context's user id. A successful response is finished through
 * completeLogin along with its LoginRules wrapper.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.UsernameOnlyLoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;

public class UsernameLoginTask extends Tasks {

    /**
     * Set only by the constructor; no password goes with it.
     */
    private String username;

    public UsernameLoginTask(Activity activity, String gameId, String gameKey, TaskParams taskParams, String username, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, taskParams, true, resultCallback);
        this.username = username;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException.LoginException {
        // A null or empty username fails here with the localized login-failed LoginException,
        // before any server call.
        if(TextUtils.isEmpty(this.username)) {
            throw new ServerException.LoginException(ResourceUtils.getString(this.activity, R.string.netease_mpay__login_failed));
        }
        return new UsernameOnlyLoginRequest(taskContext.userInfo.userId, this.username);
    }

    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 response) {
        // The response goes to completeLogin both as is and wrapped in LoginRules.ResponseWrapper.
        completeLogin(taskContext, response, new LoginRules.ResponseWrapper(response), true);
    }

    @Override
    protected boolean shouldShowProgress() {
        return true;
    }
}
