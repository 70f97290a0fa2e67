/*
 * Sends one authorization request built from the session's device id, the account token, the
 * finished flag and the extra JSON. It returns the server's reply, cast to DouyinAuthResponse, as
 * the task result, and that result reaches the TaskCallback given to the base task.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.DouyinAuthRequest;
import com.netease.mpay.server.response.DouyinAuthResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Authorizes a Douyin session for the chosen account (its token), with the finished flag and the
 * extra data; the answer is a DouyinAuthResponse.
 */
public class DouyinAuthTask extends BaseTask2 {
    private final String token;
    /**
     * Passed unchanged into the request; nothing else here reads it.
     */
    private final boolean finished;
    private final String extraJson;

    public DouyinAuthTask(Activity activity, String appId, String config, String token, boolean finished, String extraJson, TaskCallback callback) {
        super(activity, appId, config, callback);
        this.token = token;
        this.finished = finished;
        this.extraJson = extraJson;
    }

    @Override
    protected DouyinAuthResponse buildRequest(TaskSession session) throws ServerException {
        // The cast expects send to return a DouyinAuthResponse for this request; any other object
        // type throws ClassCastException here.
        return (DouyinAuthResponse) new ServerCaller(activity, appId, config)
                .send(new DouyinAuthRequest(session.getDevice().devId, token, finished, extraJson));
    }
}
