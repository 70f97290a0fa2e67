/*
 * Sends a sign submission as a foreground authenticated task. It returns no value, so success only
 * means the send finished without throwing.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SubmitSignRequest;
import com.netease.mpay.task.AuthenticatedTask;
import com.netease.mpay.task.core.TaskCallback;

public class SignPayActionTask extends AuthenticatedTask {
    private String token;

    public SignPayActionTask(Activity activity, String urlPrefix, String tag, String token, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
        this.token = token;
        setForeground();
    }

    @Override
    protected Void execute(TaskSession taskContext) throws ServerException {
        // Two different tokens go out: account.token from the authenticated base and the token
        // that was passed to the constructor.
        new ServerCaller(activity, appInfo, serverUrl).send(new SubmitSignRequest(appInfo, taskContext.getDevice().devId, account.token, token));
        return null;
    }
}
