/*
 * Logs in to the account related to a pending login and sorts the outcome three ways for its own
 * Callback. A failure goes to onRelatedFailure. A login answer, already stored by the Tasks base,
 * goes to onRelatedSuccess. Any other answer is taken as the token of a required verification.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.RelatedLoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.core.Result;
import com.netease.mpay.task.core.TaskCallback.TaskErrorCode;

/**
 * Logs in to the account related to a pending login; the server may ask for a verification first.
 */
public class RelatedLoginTask extends Tasks {

    public interface Callback {
        void onVerifyRequired(String token);

        void onRelatedFailure(TaskErrorCode errCode, String errMsg);

        void onRelatedSuccess(String devId, LoginResponse2 loginResponse);
    }

    private final String uid;
    private final int loginType;
    private final String token;
    private final String loginChannel;
    private final String clientUsername;
    private final Callback relatedCallback;

    public RelatedLoginTask(Activity activity, String gameId, String uid, int loginType, String token, String loginChannel,
                            String clientUsername, Callback callback) {
        // No LoginCallback or result callback is given, since handleResult below sends every
        // outcome to relatedCallback instead.
        super(activity, gameId, null, new TaskParams(), true, null);
        this.uid = uid;
        this.loginType = loginType;
        this.token = token;
        this.loginChannel = loginChannel;
        this.clientUsername = clientUsername;
        this.relatedCallback = callback;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        return new RelatedLoginRequest(taskContext.userInfo.userId, uid, loginType, token, loginChannel, clientUsername);
    }

    @Override
    protected void handleResult(Result result, LoginCallback callback) {
        if (!result.isSuccess()) {
            relatedCallback.onRelatedFailure(result.code, result.message);
        } else if (result.response != null) {
            relatedCallback.onRelatedSuccess(result.devId, result.response);
        } else {
            // Reached on success when the answer is not a LoginResponse2; the cast needs
            // result.data to be a String or null.
            relatedCallback.onVerifyRequired((String) result.data);
        }
    }
}
