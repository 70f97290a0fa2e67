/*
 * Logs in through a third party using a phone number. It builds a ThirdPartyRequest from the
 * device id and key, and hands the response to the base Tasks handling as a LoginRecord wrapper,
 * always passing true as the last argument.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.ThirdPartyRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;

public class ThirdPartyLoginTask extends Tasks {
    private String phoneNumber;

    public ThirdPartyLoginTask(Activity activity, String appId, String ticket, String phoneNumber, LoginCallback callback) {
        // Fixed TaskParams(null, false) are used in place of caller-supplied params.
        super(activity, appId, ticket, new TaskParams(null, false), true, null);
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext context) throws ServerException.LoginException {
        // An empty phone number fails with the generic login-failed message before any request is
        // built.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            throw new ServerException.LoginException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        // The device key goes into the request alongside the device id.
        LoginRequest r = new ThirdPartyRequest(appId, context.userInfo.userId, context.storage.getDeviceStore().load().key, this.phoneNumber);
        return r;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResponse2 response) {
        completeLogin(context,
                response,
                new LoginRules.ResponseWrapper(response),
                true);
    }
}
