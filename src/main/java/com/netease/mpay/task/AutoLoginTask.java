/*
 * Chooses a login from stored state alone. A stored account with a password plus a cached user id
 * gives a third-party login; anything else gives a guest login. buildLoginRequest must run first,
 * because it sets hasLocalAccount and cachedUserId, which both callbacks read.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.GuestLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.ThirdPartyLoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.widget.LoadingHelper;

import java.util.Date;

public class AutoLoginTask extends Tasks {

    /**
     * True only when the account and password are non-empty and a cached user id exists. For
     * example, an account and password with no cached id give false and the guest path.
     */
    private boolean hasLocalAccount;
    private String cachedUserId;

    public AutoLoginTask(Activity activity, String gameId, String gameKey, TaskCallback resultCallback) {
        super(activity, gameId, gameKey, new TaskParams(), true, resultCallback);
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) {
        this.cachedUserId = taskContext.storage.getSessionStore().getCachedUserId();
        AccountInfo localAccount = taskContext.storage.accountStore().getCurrent(null);
        this.hasLocalAccount = null != localAccount && !TextUtils.isEmpty(localAccount.account) && !TextUtils.isEmpty(localAccount.password) && !TextUtils.isEmpty(this.cachedUserId);
        if (this.hasLocalAccount) {
            taskContext.useAccount(localAccount);
            return new ThirdPartyLoginRequest(this.appId, localAccount.uid, taskContext.userInfo.sessionToken, localAccount.userName, this.config, taskContext.userInfo.userId, false);
        } else {
            LoadingHelper.hide();
            // The cached user id, which may be null or empty here, goes in the last slot. The
            // error retry sends null there instead.
            return new GuestLoginRequest(this.appId, taskContext.userInfo.userId, taskContext.userInfo.deviceId, this.cachedUserId);
        }
    }

    @Override
    protected LoginResponse2 onLoginError(TaskContext taskContext, ServerException ex) throws ServerException {
        if (this.hasLocalAccount) {
            LoadingHelper.setState(1, 0);
        } else {
            LoadingHelper.setState(1, 0);
        }

        int errorCode = ex.code;
        // Because && binds tighter than ||, this reads as (no local account, cached id present,
        // code 1314) or code 1315 or any LoginException. The retry's own failure propagates
        // uncaught.
        if (!this.hasLocalAccount && !TextUtils.isEmpty(this.cachedUserId) && 1314 == errorCode || 1315 == errorCode || ex instanceof ServerException.LoginException) {
            // Retry as a guest login without the cached user id
            taskContext.storage.getSessionStore().clearSession();
            return (LoginResponse2) new ServerCaller(this.activity, this.appId, this.config)
                    .send(new GuestLoginRequest(this.appId, taskContext.userInfo.userId, taskContext.userInfo.deviceId, null));
        }

        // For code 1419, the session is cleared and the stored password is set to null before
        // rethrowing. This keeps these credentials from being reused.
        if (1419 == errorCode) {
            taskContext.storage.getSessionStore().clearSession();
            AccountInfo localAccount = taskContext.storage.accountStore().getCurrent(null);
            if (localAccount != null) {
                taskContext.storage.accountStore().updatePassword(localAccount.account, null);
            }
        }

        throw ex;
    }

    @Override
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 loginResponse) {
        if (this.hasLocalAccount) {
            LoadingHelper.setState(0, 0);
        } else {
            LoadingHelper.setState(0, 0);
        }

        AccountInfo localAccount = taskContext.storage.accountStore().getCurrent(null);
        if (localAccount != null) {
            taskContext.storage.accountStore().updatePassword(localAccount.account, null);
        }
        this.completeLogin(taskContext, loginResponse, new LoginRules.ResponseWrapper(loginResponse), true);

        SessionRecord sessionRecord = taskContext.storage.getSessionStore().sessionRecord();
        // Only a zero or negative loginTime is replaced, so the first login's time survives later
        // logins. The value is in seconds: 12,345,678 ms becomes 12,345.
        if (sessionRecord.loginTime <= 0) {
            sessionRecord.loginTime = new Date().getTime() / 1000;
            taskContext.storage.getSessionStore().saveRecord(sessionRecord);
        }
    }
}
