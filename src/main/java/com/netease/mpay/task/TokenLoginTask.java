/*
 * Sends the given token together with the session token, uid and user name in one authenticated
 * request. The task runs silently, and the reply is cast to AlipayOrder for the listener.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class TokenLoginTask extends AuthenticatedTask {

    /**
     * Passed to TokenLoginRequest exactly as the caller supplied it.
     */
    private String token;

    public TokenLoginTask(Activity activity, String appId, String gatewayId, String token, TaskCallback<AlipayOrder> listener) {
        super(activity, appId, gatewayId, listener);
        this.token = token;
        super.setSilent();
    }

    @Override
    protected AlipayOrder execute(BaseTask2.TaskSession session) throws ServerException {
        return (AlipayOrder) new ServerCaller(activity, appId, config).send(
                new TokenLoginRequest(session.userInfo().sessionToken, account.uid, account.userName, token));
    }

}
