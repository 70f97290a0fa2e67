/*
 * Looks up the mobile numbers related to the given ursAccount with a single foreground request. No
 * session token is needed, only appId and the account string.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.RelatedMobilesRequest;
import com.netease.mpay.server.response.urslogin.RelatedMobilesResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class UrsLoginTask extends BaseTask2 {

    private String ursAccount;

    public UrsLoginTask(Activity activity, String appId, String gatewayId, String ursAccount, TaskCallback<RelatedMobilesResponse> listener) {
        super(activity, appId, gatewayId, listener);
        this.ursAccount = ursAccount;
        super.setForeground();
    }

    @Override
    protected RelatedMobilesResponse buildRequest(BaseTask2.TaskSession session) throws ServerException {
        // The reply is cast to RelatedMobilesResponse and goes to the listener through the base
        // task.
        return (RelatedMobilesResponse) new ServerCaller(activity, appId, config).send(new RelatedMobilesRequest(appId, ursAccount));
    }
}
