/*
 * Sends one authenticated sign-pay request carrying the session token, uid and user name, and
 * returns the server's reply cast to SignPayResponse for the base task to pass to the listener.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SignPayRequest;
import com.netease.mpay.server.response.SignPayResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class SignPayTask extends AuthenticatedTask {
    public SignPayTask(Activity activity, String appId, String gatewayId, boolean silent, TaskCallback<SignPayResponse> listener) {
        super(activity, appId, gatewayId, listener);
        // A true silent argument runs the task in the background and false in the foreground. The
        // silent flag itself is never set in this constructor.
        if (silent) {
            super.setBackground();
        } else {
            super.setForeground();
        }
    }

    @Override
    protected SignPayResponse execute(BaseTask2.TaskSession session) throws ServerException {
        return (SignPayResponse) new ServerCaller(activity, appId, config).send(
                new SignPayRequest(session.userInfo().sessionToken, account.uid, account.userName));
    }
}
