/*
 * Sends a mobile authorisation request for the current logged-in account. AuthenticatedTask has
 * already checked the account before execute runs. withMobile can add a mobile number and switch
 * the mode before the task starts.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.MobileAuthRequest;
import com.netease.mpay.server.response.SessionResponse;
import com.netease.mpay.task.core.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public class MobileAuthTask extends AuthenticatedTask {
    /**
     * Stays 0 unless withMobile sets it to 1.
     */
    private int mobileMode;
    private Map mobileParams = new HashMap();

    public MobileAuthTask(Activity activity, String appId, String ticket, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        super.enableLogin();
    }

    /**
     * Stores the number under snsapi_mobile and sets mode 1. A second call overwrites the number
     * and keeps mode 1.
     */
    public MobileAuthTask withMobile(String mobile) {
        this.mobileMode = 1;
        this.mobileParams.put("snsapi_mobile", mobile);
        return this;
    }

    @Override
    protected SessionResponse execute(TaskSession session) throws ServerException {
        return (SessionResponse) new ServerCaller(activity, appId, config)
                .request(new MobileAuthRequest(appId,
                        session.getDevice().devId,
                        account.uid,
                        account.token,
                        session.getDevice().key,
                        mobileMode,
                        mobileParams));
    }
}
