/*
 * Base for tasks that must run as the current stored account. buildRequest loads that account,
 * rejects a missing or incomplete one with a login-expired LoginException, and only then calls
 * execute. execute can therefore rely on the account field being filled.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public abstract class AuthenticatedTask extends BaseTask2 {
    protected AccountInfo account;
    /**
     * Set by withVerification. It must be set before the task runs to take effect.
     */
    protected boolean requireVerified = false;

    protected AuthenticatedTask(Activity activity, String appId, String ticket, TaskCallback callback) {
        super(activity, appId, ticket, callback);
    }

    @Override
    protected final Object buildRequest(TaskSession session) throws ServerException {
        String errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again);
        account = session.storage.accounts().getCurrent(callback);
        // The account is rejected if it is null, has an empty uid or token, or is unverified when
        // verification is required. Each of these gives the same login-expired message.
        if (account == null ||
                TextUtils.isEmpty(account.uid) ||
                TextUtils.isEmpty(account.token) ||
                requireVerified && !account.verified) {
            throw new ServerException.LoginException(errorMessage);
        }
        return execute(session);
    }

    protected abstract Object execute(TaskSession session) throws ServerException;

    /**
     * Returns this for chaining, for example new MobileAuthTask(...).withVerification().
     */
    public AuthenticatedTask withVerification() {
        this.requireVerified = true;
        return this;
    }
}
