/*
 * Sends one request with the session's device id and the account's uid and token. It hands the
 * server's answer back as the task result, through the TaskCallback given to the base task.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.CbgUserInfoRequest;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Asks the login server for a ticket of the chosen account (an AlipayOrder carrying it).
 */
public class CbgUserInfoTask extends BaseTask2 {
    private final AccountInfo account;

    public CbgUserInfoTask(Activity activity, String gameId, String config, AccountInfo account, TaskCallback callback) {
        super(activity, gameId, config, callback);
        this.account = account;
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        // The account must carry a uid and token when the task runs. A ServerException from the
        // call is not caught here and goes on to the base task.
        return new ServerCaller(activity, appId, config).send(new CbgUserInfoRequest(session.getDevice().devId, account.uid, account.token));
    }
}
