/*
 * Sends the given name and ID number to the server as a real-name verification request for the
 * current device and returns the server's reply. Login is enabled before init.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.RealNameRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 实名认证任务
 */
public class RealNameTask extends BaseTask2 {
    private String name;
    private String idNumber;
    public RealNameTask(Activity activity, String appId, String ticket, String name, String idNumber, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        this.name = name;
        this.idNumber = idNumber;

        // Fields are assigned before init so that everything is set before the base task is
        // initialised.
        super.enableLogin();
        super.init();
    }

    @Override
    protected AlipayOrder buildRequest(TaskSession session) throws ServerException {
        ServerCaller serverCaller = new ServerCaller(activity, appId, config);
        // The reply is cast to AlipayOrder, so a response of any other type fails here with a
        // ClassCastException.
        return (AlipayOrder) serverCaller.request(new RealNameRequest(session.getDevice().devId, name, idNumber));
    }
}
