/*
 * Gets a login ticket from A50Client and wraps it as a DeepLinkInfo tagged "a50", so the inherited
 * deep-link flow can send it in a ticket login request. A50Exception is logged and rethrown as a
 * ServerException with code -1 and the same message, so the base task handles it like any other
 * server error.
 */
package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.bridge.a50.A50Client;
import com.netease.mpay.bridge.a50.A50Exception;
import com.netease.mpay.deeplink.DeepLinkInfo;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.Tasks;

public class A50LoginTask extends DeepLinkLoginTask {
    private final boolean longTimeout;

    public A50LoginTask(Activity activity, String appId,
                        String appKey,
                        boolean longTimeout,
                        Tasks.TaskCallback callback) {
        super(activity, appId, appKey, new Tasks.TaskParams(), true, callback);
        this.longTimeout = longTimeout;
    }

    @Override
    protected DeepLinkInfo fetchDeepLinkInfo(Tasks.TaskContext context) throws ServerException {
        try {
            // true allows 5000 for the ticket request and false allows 2000; the value is passed
            // straight to requestTicket.
            int timeout = longTimeout ? 5000 : 2000;
            String skey = A50Client.getInstance().requestTicket(timeout);
            return new DeepLinkInfo(skey, "a50");
        } catch (A50Exception e) {
            e.log();
            String msg = e.getMessage();

            throw new ServerException(-1, msg);
        }
    }
}
