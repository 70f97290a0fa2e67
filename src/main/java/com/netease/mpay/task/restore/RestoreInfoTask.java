/*
 * Loads restore information for the account record held in the task session and returns the
 * server's response. Unlike the pay tasks, it builds its ServerCaller from appId and config.
 */
package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.restore.RestoreInfoRequest;
import com.netease.mpay.server.response.restore.RestoreInfoResp;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class RestoreInfoTask extends BaseTask2 {

    public RestoreInfoTask(Activity activity, String urlPrefix, String tag, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
    }

    @Override
    protected RestoreInfoResp doTask(TaskSession context) throws ServerException {
        AccountInfo account = context.getAccountRecord();
        // The session's account record is passed straight into the request without being checked
        // here.
        return new ServerCaller(activity, appId, config).request(new RestoreInfoRequest(account));
    }
}
