/*
 * Reports a payment to the server with a PayNotifyRequest carrying the amount, product name and
 * payload, then drops the reply, so doTask yields null as its Void result. The callback is passed
 * to super as null and assigned to the inherited callback field afterwards, still before start()
 * is called.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayNotifyRequest;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayNotifyTask extends BaseTask2 {

	int amount;
    String payload;
    String gameId;
    String serverId;
    String productName;

    public PayNotifyTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, int amount, String productName, String payload, TaskCallback callback) {
        super(activity, app_id, serverUrl, null);

        this.gameId = gameId;
        this.serverId = serverId;
        this.amount = amount;
        this.productName = productName;
        this.payload = payload;
        this.callback = callback;

        super.start();
    }

    @Override
    protected Void doTask(TaskSession taskSession) throws ServerException {
        ServerCaller caller = new ServerCaller(activity, appInfo, serverUrl);
        PayNotifyRequest request = new PayNotifyRequest(appInfo, taskSession.getAccount().id, gameId, serverId, amount, productName, payload);

        // The parsed reply is discarded; only whether this call throws a ServerException affects
        // the outcome.
        caller.request(request);

        return null;

    }
}
