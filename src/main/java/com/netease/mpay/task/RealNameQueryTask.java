/*
 * Queries real-name status for a given open id, remote app id and token, and returns the server's
 * reply, read as the QR pay status it polls for (QrCodePayStatusResp). Retries are turned off.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.RealNameQueryRequest;
import com.netease.mpay.server.response.QrCodePayStatusResp;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class RealNameQueryTask extends BaseTask2 {
    private String openId;
    private String remoteAppId;
    private String token;

    public RealNameQueryTask(Activity activity, String appId, String ticket, String openId, String remoteAppId, String token, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        // With retries disabled, a failed query is reported once and not repeated.
        super.disableRetry();

        this.openId = openId;
        this.remoteAppId = remoteAppId;
        this.token = token;
    }

    @Override
    protected QrCodePayStatusResp buildRequest(TaskSession context) throws ServerException {
        ServerCaller serverCaller = new ServerCaller(activity, appId, config);
        // Unlike most tasks here, no device or session data goes into this request, only the
        // constructor values.
        return (QrCodePayStatusResp) serverCaller.request(new RealNameQueryRequest(appId, openId, this.remoteAppId, token));
    }
}
