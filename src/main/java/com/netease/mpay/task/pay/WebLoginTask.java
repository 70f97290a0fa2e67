package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WebLoginRequest;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Sends the account and password in one webLogin request. The constructor turns on progress and
 * starts the task at once, so creating an instance runs it.
 */
public class WebLoginTask extends BaseTask<WebLoginResp> {
    private String account;
    private String password;

    public WebLoginTask(Activity activity, String urlPrefix, String account, String password, TaskCallback callback) {
        super(activity, urlPrefix, "webLogin", callback);
        this.account = account;
        this.password = password;
        enableProgress();
        start();
    }

    @Override
    protected WebLoginResp doRequest(TaskContext context) throws ServerException {
        return new ServerClient(activity, urlPrefix, tag).send(new WebLoginRequest(account, password));
    }
}
