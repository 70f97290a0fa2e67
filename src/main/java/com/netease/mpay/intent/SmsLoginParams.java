package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;

/**
 * A stored account whose login has expired, logging in again by an SMS code sent to its mobile:
 * its uid and (old) token, and whether it renews the login of the running game (a re-login).
 */
public class SmsLoginParams extends AccountLoginParams {
    public final String gameId;
    public final boolean isRelogin;

    public SmsLoginParams(CommonData data, AuthenticationCallback callback, String uid, int loginType, String token,
                          VerifyConfig verifyConfig, boolean isRelogin) {
        super(data, callback, uid, loginType, token, null, verifyConfig);
        this.gameId = data.gameId;
        this.isRelogin = isRelogin;
    }

    public SmsLoginParams(Intent intent) {
        super(intent);
        this.gameId = getGameId();
        this.isRelogin = IntentData.getBoolean(intent, IntentKey.IS_RELOGIN);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        IntentData.putBoolean(bundle, IntentKey.IS_RELOGIN, isRelogin);
    }

    public String getAppId() {
        return getGameId();
    }

    /**
     * The login being renewed: the account's old token.
     */
    public String getLoginData() {
        return token;
    }

    /**
     * The user picks another way: the game's login page starts afresh, with the game's callback,
     * and this page closes.
     */
    public void finishWithGameId(Activity activity, String gameId) {
        CommonData data = new CommonData(gameId, getCommonData().channelCode, getCommonData().config);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.LoginActivity,
                new AuthCallbackIntentData(data, callback, null, false), null, null);
        activity.finish();
    }
}
