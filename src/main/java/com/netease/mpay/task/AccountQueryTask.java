/*
 * Looks up an account by a key and value pair and returns the server's AccountQueryResponse.
 * Retries are turned off and no session data is used.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.AccountQueryRequest;
import com.netease.mpay.server.response.AccountQueryResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class AccountQueryTask extends BaseTask2 {
    private String queryKey;
    private String queryValue;

    public AccountQueryTask(Activity activity, String appId, String ticket, String key, String value, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        // A failed lookup is reported once without retrying.
        super.disableRetry();

        this.queryKey = key;
        this.queryValue = value;
    }

    @Override
    protected AccountQueryResponse buildRequest(TaskSession context) throws ServerException {
        ServerCaller serverCaller = new ServerCaller(activity, appId, config);
        return (AccountQueryResponse) serverCaller.request(new AccountQueryRequest(appId, queryKey, queryValue));
    }
}
