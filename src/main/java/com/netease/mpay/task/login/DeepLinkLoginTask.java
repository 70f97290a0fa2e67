/*
 * Base for logins driven by a ticket: a subclass supplies a DeepLinkInfo, which becomes a
 * TicketLoginRequest for the current account, and the returned LoginResponse2 is marked as a
 * ticket login before completeLogin finishes it. buildLoginRequest runs first and fetches and
 * keeps the deep link. handleLoginResponse then adds the flag, runs the onPrepareResponse hook and
 * completes, so a subclass's hook already sees the flag. isTicketLogin is true for every subclass.
 */
package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.Logger;
import com.netease.mpay.deeplink.DeepLinkInfo;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TicketLoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.task.Tasks;

import org.json.JSONObject;

public abstract class DeepLinkLoginTask extends Tasks {
    private DeepLinkInfo deepLink;

    protected DeepLinkLoginTask(Activity activity,
                                String appId,
                                String appKey,
                                TaskParams params,
                                boolean enablePlatformCoin,
                                TaskCallback callback) {
        super(activity, appId, appKey, params, enablePlatformCoin, callback);
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext context) throws ServerException {
        // A ServerException from the subclass leaves this method before any request is built.
        deepLink = this.fetchDeepLinkInfo(context);
        return new TicketLoginRequest(appId, context.userInfo.userId, this.deepLink);
    }

    /**
     * Parses extra as a JSON object and sets is_from_ticket_login to true, keeping its other keys.
     * A null extra is left alone, and extra that does not parse is left unchanged, with the error
     * only logged.
     */
    protected void addTicketLoginFlag(LoginResponse2 response2) {
        if (response2.extInfoJson != null) {
            try {
                JSONObject hintJson = new JSONObject(response2.extInfoJson);
                hintJson.put("is_from_ticket_login", true);
                response2.extInfoJson = hintJson.toString();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    protected abstract DeepLinkInfo fetchDeepLinkInfo(TaskContext context) throws ServerException;

    /**
     * Empty hook that runs after the flag is added and before completeLogin, so a subclass can
     * adjust the response in between.
     */
    protected void onPrepareResponse(LoginResponse2 response2) {

    }

    @Override
    protected void onLoginSuccess(TaskContext context,LoginResponse2 response2) {
        addTicketLoginFlag(response2);
        onPrepareResponse(response2);
        completeLogin(context, response2, new LoginRules.ResponseWrapper(response2), true);
    }

    protected boolean isTicketLogin() {
        return true;
    }
}
