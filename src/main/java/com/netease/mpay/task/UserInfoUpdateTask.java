/*
 * Refreshes the stored user info in the background when it has expired or at least the app's
 * configured userInfoRefreshSeconds have passed since its lastCheckTime. It then always calls LoginManager.refresh and
 * returns null, since the result carries no data.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.LoginManager;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.UserInfoUpdateRequest;
import com.netease.mpay.server.response.UserInfoResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;

public class UserInfoUpdateTask extends BaseTask2 {
    public UserInfoUpdateTask(Activity activity, String appId, String channelCode) {
        super(activity, appId, channelCode, null);
        super.setBackground();
    }

    @Override
    protected Void buildRequest(BaseTask2.TaskSession session) throws ServerException {
        AccountInfo userInfo = session.storage.accountStore().getCurrent(null);
        // Example: a lastCheckTime 10 or more seconds ago with userInfoRefreshSeconds 10 sends the
        // request even when the session has not expired.
        if (userInfo.isTokenExpired() || System.currentTimeMillis() / 1000 - userInfo.lastCheckTime >= session.storage.configStore().getUserConfig().userInfoRefreshSeconds) {
            UserInfoResponse response = (UserInfoResponse) new ServerCaller(activity, appId, config).send(
                    new UserInfoUpdateRequest(userInfo.token, userInfo, session.getDevice().devId));
            // The server's status (its check time, in seconds) becomes the new lastCheckTime, so
            // the next run compares the time elapsed since then with the configured threshold.
            userInfo.lastCheckTime = response.status;
            session.storage.accountStore().save(userInfo, config, true);
        }
        // Runs whether or not a request was sent. An exception from send skips it.
        LoginManager.get().refresh();
        return null;
    }
}
