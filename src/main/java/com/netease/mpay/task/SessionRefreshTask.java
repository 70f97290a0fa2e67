/*
 * Refreshes the session of a stored account chosen by accountKey. It puts that account on the
 * session, fails with a login-expired error when the account or its token is missing, and
 * otherwise sends a SessionRefreshRequest with the force flag and extra data.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.SessionRefreshRequest;
import com.netease.mpay.server.response.SessionResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class SessionRefreshTask extends BaseTask2 {
    private final String accountKey;
    private final String extra;
    /**
     * Passed straight into the request.
     */
    private final boolean forceRefresh;

    public SessionRefreshTask(Activity activity, String appId, String ticket, String account, boolean force, String extra, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        this.accountKey = account;
        this.forceRefresh = force;
        this.extra = extra;
        super.enableLogin();
        super.init();
    }

    @Override
    protected SessionResponse buildRequest(TaskSession session) throws ServerException {
        // The lookup is by key, not by the current account, so any stored account can be
        // refreshed.
        AccountInfo accountInfo = session.storage.accounts()
                .getAccount(accountKey);
        // The session takes the account before validation, so a failed lookup sets it to null.
        session.setAccount(accountInfo);
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.token)) {
            throw new ServerException.ServerError(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        ServerCaller caller = new ServerCaller(activity, appId, config);
        // The request carries the device id, the stored token, forceRefresh and extra exactly as
        // the caller gave them.
        SessionRefreshRequest request = new SessionRefreshRequest(
                session.getDevice().devId, accountInfo.token, forceRefresh, extra);
        return (SessionResponse) caller.request(request);
    }
}
