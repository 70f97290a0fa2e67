package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.UserInfoRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Loads the user center of the account (by uid): its entries and their state, kept for the next
 * visit. Shows the loading view unless hideProgress was called. A logged-out account fails as an
 * expired login.
 */
public class UserInfoTask extends BaseTask2 {
    private final String uid;

    public UserInfoTask(Activity activity, String gameId, String uid, TaskCallback callback) {
        super(activity, gameId, null, callback);
        this.uid = uid;
        setForeground();
    }

    public UserInfoTask hideProgress() {
        setBackground();
        return this;
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        AccountInfo account = session.storage.accountStore().getAccount(uid);
        if (account == null || account.token == null) {
            throw new ServerException(1302, ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        LoginResponse response = (LoginResponse) new ServerCaller(activity, appId, config).send(new UserInfoRequest(appId, uid, account.token));
        session.storage.configStore().saveEntries(uid, response.entries, response.state);
        return response;
    }
}
