/*
 * Submits the restore arguments together with the session's user info. The request's response is
 * discarded and doTask returns null, so only completion or a ServerException reaches the base.
 */
package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.login.restore.RestoreArgs;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.restore.RestoreSubmitRequest;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class RestoreSubmitTask extends BaseTask2 {

    /**
     * Set once in the constructor and read only when doTask builds the request.
     */
    private final RestoreArgs restoreArgs;

    public RestoreSubmitTask(Activity activity, String urlPrefix, String tag, RestoreArgs args, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
        this.restoreArgs = args;
    }

    @Override
    protected Void doTask(TaskSession context) throws ServerException {
        new ServerCaller(activity, appId, config).request(new RestoreSubmitRequest(context.userInfo(), restoreArgs));
        return null;
    }
}
