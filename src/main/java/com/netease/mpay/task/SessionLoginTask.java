/*
 * Logs in to a session with a stored account chosen by accountKey. buildRequest loads the account
 * and fails if it has no token. It then settles the login channel and params, sends a
 * SessionLoginRequest signed from appId, channel and a timestamp, and saves the account as
 * verified and authorized once the call succeeds. handleResult starts a UserInfoUpdateTask and
 * forwards the outcome to the SessionLoginCallback. userId is the device id captured in
 * buildRequest. The game's settings the answer carries are kept as the user config.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.FeatureFlags;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.LoginChannelUtils;
import com.netease.mpay.login.LoginSessionHolder;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.SessionLoginRequest;
import com.netease.mpay.server.response.SessionCredentials;
import com.netease.mpay.server.response.SessionLoginResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.DeviceInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.PriceFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginTask extends BaseTask2 {
    public interface SessionLoginCallback {
        void onSuccess(String userId, AccountInfo account, SessionLoginResponse response);
        void onFailure(TaskCallback.TaskErrorCode errorCode, String description);
    }

    private SessionLoginCallback loginCallback;
    private String accountKey;
    private String accessKey;
    private SessionCredentials credentials;
    private AccountInfo account;
    private String userId;
    private String loginChannel;
    private String loginParams;
    private boolean autoLogin;

    public SessionLoginTask(Activity activity, String appId, String ticket, String accountKey, SessionCredentials credentials, String loginParams, boolean autoLogin, SessionLoginCallback callback) {
        super(activity, appId, ticket, null);
        this.accountKey = accountKey;
        this.credentials = credentials;
        this.loginCallback = callback;
        this.loginParams = loginParams;
        this.autoLogin = autoLogin;
        super.init();
    }

    /**
     * Strips login_channel from loginParams, takes the
     * account's channel, and switches an unknown channel to external_netease when that flag is
     * set. It does nothing when account is null.
     */
    private void resolveLoginChannel() {
        if (account == null) {
            return;
        }
        stripLoginChannel();
        loginChannel = account.loginChannel;

        // A known channel is kept as it is, and the feature flag is not consulted.
        if (LoginChannelUtils.isKnownChannel(loginChannel)) return;

        if ("external_netease".equals(FeatureFlags.externalLoginChannel)) {
            loginChannel = "external_netease";
        }
    }

    /**
     * Digests "appId_channel_timestamp", for example "a1_netease_123". A digest failure gives an
     * empty array, so the request never gets a null signature.
     */
    private byte[] buildSignature() {
        String loginChannel = this.loginChannel;
        String timestamp = LoginSessionHolder.getInstance().getTimestamp();
        String signContent = String.format("%s_%s_%s", appId, loginChannel, timestamp);
        byte[] signature;
        try {
            signature = PriceFormatter.digest(signContent.getBytes());
        } catch (Exception e) {
            Logger.logException(e);
            signature = null;
        }
        if (signature == null) {
            signature = new byte[0];
        }
        return signature;
    }

    /**
     * Removes login_channel from the params JSON so the channel goes only through the request's
     * own channel field. Malformed JSON is logged and loginParams is left unchanged.
     */
    private void stripLoginChannel() {
        if (TextUtils.isEmpty(loginParams)) return;

        try {
            JSONObject json = new JSONObject(loginParams);
            if (json.has("login_channel")) {
                json.remove("login_channel");
            }
            // The JSON is re-serialised even when the key was absent, so loginParams may be
            // reformatted.
            loginParams = json.toString();
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    protected SessionLoginResponse buildRequest(TaskSession session) throws ServerException {
        account = session.storage.accounts().getAccount(accountKey);
        userId = session.getDevice().devId;

        // The session gets the account before the null check, so it can be set to null when the
        // lookup fails.
        session.setAccount(account);

        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ServerException.ServerError(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        // This has to run before the request because it sets loginChannel and rewrites
        // loginParams, and both the request and buildSignature read them.
        resolveLoginChannel();

        DeviceInfo clientInfo = session.storage.getDeviceStore().load();
        // Uses credentials.appId rather than this task's appId.
        SessionLoginResponse response = (SessionLoginResponse) new ServerCaller(activity, appId, config).request(
                new SessionLoginRequest(this.credentials.appId, session.getDevice().devId, this.loginChannel, account.token, clientInfo.devId, loginParams, account.extraData(false), autoLogin)
                        .withAccessKey(accessKey)
                        .withSignature(buildSignature())
        );
        // These flags are set only after the request returns without throwing. They are then
        // saved, so a failed login leaves the stored account unchanged.
        account.verified = true;
        account.authorized = true;

        session.storage.accounts().save(account, config, true);
        if (response.config != null) {
            session.storage.configStore().saveUserConfig(response.config);
        }
        return response;
    }

    public SessionLoginTask withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    @Override
    protected void handleResult(TaskResult context, TaskCallback taskCallback) {
        // Runs on every result, success or failure, before the outcome is forwarded.
        new UserInfoUpdateTask(activity, appId, config).execute();
        // The taskCallback argument is ignored, and results go only to loginCallback, which may be
        // null.
        super.handleResult(context, new TaskCallback() {
            @Override
            public void onSuccess(Object context) {
                onLoginSuccess((SessionLoginResponse) context);
            }

            public void onLoginSuccess(SessionLoginResponse response) {
                if (SessionLoginTask.this.loginCallback != null) {
                    SessionLoginTask.this.loginCallback.onSuccess(SessionLoginTask.this.userId, account, response);
                }
            }

            @Override
            public void onError(TaskErrorCode errorCode, String desc) {
                if (SessionLoginTask.this.loginCallback != null) {
                    SessionLoginTask.this.loginCallback.onFailure(errorCode, desc);
                }
            }
        });
    }
}
