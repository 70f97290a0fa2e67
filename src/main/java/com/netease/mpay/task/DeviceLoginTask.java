/*
 * Logs in with a device login token. It sends app, OS and device details in a
 * DeviceInfoLoginRequest and hands the response to the base Tasks handling as a LoginRecord
 * wrapper. An empty token fails at once with a generic login-failed error, and the task always
 * asks for a session.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.DeviceInfoLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.widget.PriceFormatter;

public class DeviceLoginTask extends Tasks {
    private String loginToken;

    public DeviceLoginTask(Activity activity, String appId, String ticket, TaskParams params, String token, LoginCallback callback) {
        super(activity, appId, ticket, params, true, null);
        this.callback = callback;
        this.loginToken = token;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext context) throws ServerException.LoginException {
        // An empty or null token fails before any request is built.
        if (TextUtils.isEmpty(loginToken)) {
            throw new ServerException.LoginException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        // Package name, app version, SDK level, device name, model and the device's unique id are
        // sent along with the token.
        LoginRequest r = new DeviceInfoLoginRequest(appId,
                context.userInfo.userId,
                loginToken,
                activity.getPackageName(),
                PriceFormatter.getAppVersion(activity),
                String.valueOf(Build.VERSION.SDK_INT),
                PriceFormatter.getDeviceName(activity),
                Build.MODEL,
                context.userInfo.deviceId);
        return r;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResponse2 response) {
        // Unlike OnePassLoginTask, which passes !mobileBound, this task always passes true as the
        // last argument.
        completeLogin(context,
                response,
                new LoginRules.ResponseWrapper(response),
                true);
    }

    protected boolean requiresSession() {
        // Always true, so the base task runs this login with a session.
        return true;
    }
}
