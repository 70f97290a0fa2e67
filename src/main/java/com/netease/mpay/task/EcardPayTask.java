/*
 * Sends one e-card deposit request for an order and returns the server's reply as the task result.
 * The card number, card password, order id, channel and token are fixed at construction. The
 * account id is read from the task session only when the task runs.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EcardPayRequest;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Deposits with an e-card for an order: the card's number and password go to the server.
 */
public class EcardPayTask extends BaseTask2 {
    private final String token;
    private final String cardNum;
    private final String cardPwd;
    private final String orderId;
    private final String channel;

    public EcardPayTask(Activity activity, String appId, String uid, String token, String cardNum, String cardPwd,
                        String orderId, String channel, TaskCallback callback) {
        super(activity, appId, uid, callback);
        this.token = token;
        this.cardNum = cardNum;
        this.cardPwd = cardPwd;
        this.orderId = orderId;
        this.channel = channel;
    }

    @Override
    protected Object doTask(TaskSession session) throws ServerException {
        // The request takes its arguments in this order: app info, the session account's id, the
        // token, the order id, the channel, then the card number and password. A ServerException
        // from the call goes on to the base task.
        return new ServerCaller(activity, appInfo, serverUrl).request(
                new EcardPayRequest(appInfo, session.getAccount().id, token, orderId, channel, cardNum, cardPwd));
    }
}
