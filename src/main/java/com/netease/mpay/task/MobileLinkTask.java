/*
 * Asks the server to link a mobile number to the signed-in account, optionally forced, and runs
 * silently. The response's state is mapped to the account's stored balanceFlag before the response
 * is returned to the callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.mobilelink.MobileLinkRequest;
import com.netease.mpay.server.response.MobileLinkResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 请求账号绑定手机号任务
 */
public class MobileLinkTask extends AuthenticatedTask {
    private boolean force;
    private String mobileNumber;

    public MobileLinkTask(Activity activity, String appId, String channelCode, boolean force, String mobileNumber, TaskCallback<MobileLinkResponse> callback) {
        super(activity, appId, channelCode, callback);
        super.setSilent();
        this.force = force;
        this.mobileNumber = mobileNumber;
    }

    @Override
    protected MobileLinkResponse execute(BaseTask2.TaskSession session) throws ServerException {
        MobileLinkResponse response = (MobileLinkResponse) new ServerCaller(activity, appId, config).send(
                new MobileLinkRequest(session.userInfo().sessionToken, account.uid, account.userName, force, mobileNumber));
        Boolean balanceFlag = null;
        // State 0 stores false and state 1 stores true. Any other value leaves balanceFlag null,
        // so the store is not touched.
        if (response.state.intValue() == 0) {
            balanceFlag = false;
        } else if (response.state.intValue() == 1) {
            balanceFlag = true;
        }
        if (balanceFlag != null) {
            // Loads the stored record by uid, changes only balanceFlag and saves it back.
            AccountInfo accountInfo = session.storage.accountStore().getAccount(this.account.uid);
            accountInfo.balanceFlag = balanceFlag;
            session.storage.accountStore().save(accountInfo, config, true);
        }
        return response;
    }
}
