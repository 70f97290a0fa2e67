/*
 * Sends one foreground sync request that carries both the session's stored login token and a
 * caller-supplied token, plus a forceRefresh flag. The reply is cast to ServerSyncResponse for the
 * listener.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.ServerSyncRequest;
import com.netease.mpay.server.response.ServerSyncResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class ServerSyncTask extends BaseTask2 {
    private String sessionToken;
    private boolean forceRefresh;

    public ServerSyncTask(Activity activity, String appId, String gatewayId, String sessionToken,
                          boolean forceRefresh, TaskCallback<ServerSyncResponse> listener) {
        super(activity, appId, gatewayId, listener);
        this.sessionToken = sessionToken;
        this.forceRefresh = forceRefresh;
        super.setForeground();
    }

    @Override
    protected ServerSyncResponse buildRequest(BaseTask2.TaskSession session) throws ServerException {
        // Argument order matters: the session's login-state token goes first and the constructor's
        // token second.
        return (ServerSyncResponse) new ServerCaller(activity, appId, config).send(
                new ServerSyncRequest(session.loginState().sessionToken, sessionToken, config, forceRefresh));
    }
}
