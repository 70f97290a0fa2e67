package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SubmitSignRequest;
import com.netease.mpay.task.AccountTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Submits the sign request with the given token alongside the account token. The response is
 * ignored, so success only means the send did not throw.
 */
public class SignPayActionTask extends AccountTask<Void> {
    private String token;

    public SignPayActionTask(Activity activity, String urlPrefix, String tag, String token, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
        this.token = token;
        enableProgress();
    }

    @Override
    protected Void doAccountRequest(TaskContext taskContext) throws ServerException {
        new ServerClient(activity, urlPrefix, tag).send(new SubmitSignRequest(urlPrefix, taskContext.getSession().userId, accountInfo.token, token));
        return null;
    }
}
