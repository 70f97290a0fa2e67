/*
 * Logs in with an account and a password through a single request, and doTask returns the server's
 * WebLoginResp.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WebLoginRequest;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Sends the account and password in one webLogin request. The constructor turns on progress
 * (start); execute runs it.
 */
public class WebLoginTask extends BaseTask2 {
    private String account;
    private String password;

    public WebLoginTask(Activity activity, String urlPrefix, String account, String password, TaskCallback callback) {
        // The tag is fixed here rather than taken from the caller.
        super(activity, urlPrefix, "webLogin", callback);
        this.account = account;
        this.password = password;
        // The fields are assigned before start() is called, so doTask always sees the account and
        // password.
        start();
    }

    @Override
    protected WebLoginResp doTask(TaskSession context) throws ServerException {
        return new ServerCaller(activity, appInfo, serverUrl).request(new WebLoginRequest(account, password));
    }
}
