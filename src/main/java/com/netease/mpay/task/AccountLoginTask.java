/*
 * Logs in with an account name and password. The base Tasks class calls buildLoginRequest to get
 * an AccountLoginRequest tied to the context's user id, then passes a successful LoginResponse2 to
 * onLoginSuccess, which finishes through completeLogin.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.AccountRelatedResponse;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;

public class AccountLoginTask extends Tasks {

    private String account;
    private String password;

    /**
     * Hears a pending login finished, failed, or answered with a related account.
     */
    public interface LoginCallback extends Tasks.TaskCallback {
        void onLoginSuccess(AccountRelatedResponse accountRelatedResponse);
    }

    private String uid;
    private int loginType;
    private String token;
    private String captcha;
    private LoginCallback loginCallback;

    /**
     * Finishes a pending login (its uid and token) by the SMS code sent for it or by password.
     */
    public AccountLoginTask(Activity activity, String gameId, String uid, int loginType, String token, String captcha, String password, LoginCallback callback) {
        super(activity, gameId, null, new TaskParams(), true, callback);
        this.uid = uid;
        this.loginType = loginType;
        this.token = token;
        this.captcha = captcha;
        this.password = password;
        this.loginCallback = callback;
    }

    public AccountLoginTask(Activity activity, String gameId, String gameKey, TaskParams taskParams, String account, String password, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, taskParams, true, resultCallback);
        this.account = account;
        this.password = password;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException.LoginException {
        if (uid != null) {
            return new AccountLoginRequest(taskContext.userInfo.userId, uid, loginType, token, captcha, password);
        }
        // A null or empty account fails at once with the localized login-failed LoginException, so
        // no request is sent. The password is passed through without any check.
        if(TextUtils.isEmpty(this.account)) {
            throw new ServerException.LoginException(ResourceUtils.getString(this.activity, R.string.netease_mpay__login_failed));
        }
        return new AccountLoginRequest(taskContext.userInfo.userId, this.account, this.password);
    }

    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 response) {
        // The response goes to completeLogin both as is and wrapped in LoginRules.ResponseWrapper.
        completeLogin(taskContext, response, new LoginRules.ResponseWrapper(response), true);
    }

    @Override
    protected void onOtherResult(Object result) {
        loginCallback.onLoginSuccess((AccountRelatedResponse) result);
    }

    @Override
    protected boolean shouldShowProgress() {
        return true;
    }
}
