/*
 * Sends one VerifyTokenRequest through ServerCaller, made from this device's id in the task
 * session, the uid and the verify token. The server's answer becomes the task's result, which
 * BaseTask2 hands to the callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.VerifyTokenRequest;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Asks whether the verification asked for with the token has been done (a VerifyResponse).
 */
public class VerifyTokenTask extends BaseTask2 {
    private final String uid;
    private final String verifyToken;

    public VerifyTokenTask(Activity activity, String gameId, String uid, String verifyToken, TaskCallback callback) {
        super(activity, gameId, null, callback);
        this.uid = uid;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        // Runs on BaseTask2's worker thread, so this blocking send stays off the main thread. The
        // device id is loaded from storage each time the request is built.
        return new ServerCaller(activity, appId, config).send(new VerifyTokenRequest(session.getDevice().devId, uid, verifyToken));
    }
}
