package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;

/**
 * A login that the server has begun for one account and that a page finishes (by code, password
 * or a related account): the account's uid and login type, and the pending login's token.
 */
public class AccountLoginParams extends AuthCallbackIntentData {

    /**
     * Whether the step needs a code sent to the account's mobile, and that mobile as shown.
     */
    public static class VerifyConfig {
        public final boolean enabled;
        public final String maskMobile;

        public VerifyConfig(boolean enabled, String maskMobile) {
            this.enabled = enabled;
            this.maskMobile = maskMobile;
        }
    }

    public final String uid;
    public final int loginType;
    public final String token;
    public final String loginChannel;
    public final VerifyConfig verifyConfig;

    public AccountLoginParams(CommonData data, AuthenticationCallback callback, String uid, int loginType, String token,
                              String loginChannel, VerifyConfig verifyConfig) {
        super(data, callback, null, false);
        this.uid = uid;
        this.loginType = loginType;
        this.token = token;
        this.loginChannel = loginChannel;
        this.verifyConfig = verifyConfig;
    }

    protected AccountLoginParams(AccountLoginParams base, VerifyConfig verifyConfig) {
        super(base);
        this.uid = base.uid;
        this.loginType = base.loginType;
        this.token = base.token;
        this.loginChannel = base.loginChannel;
        this.verifyConfig = verifyConfig;
    }

    public AccountLoginParams(Intent intent) {
        super(intent);
        this.uid = IntentData.getString(intent, IntentKey.UID);
        this.loginType = IntentData.getInt(intent, IntentKey.LOGIN_TYPE);
        this.token = IntentData.getString(intent, IntentKey.TOKEN);
        this.loginChannel = IntentData.getString(intent, IntentKey.LOGIN_CHANNEL);
        this.verifyConfig = new VerifyConfig(IntentData.getBoolean(intent, IntentKey.VERIFY_ENABLED),
                IntentData.getString(intent, IntentKey.VERIFY_MOBILE));
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        IntentData.putString(bundle, IntentKey.UID, uid);
        IntentData.putInt(bundle, IntentKey.LOGIN_TYPE, loginType);
        IntentData.putString(bundle, IntentKey.TOKEN, token);
        IntentData.putString(bundle, IntentKey.LOGIN_CHANNEL, loginChannel);
        IntentData.putBoolean(bundle, IntentKey.VERIFY_ENABLED, verifyConfig != null && verifyConfig.enabled);
        IntentData.putString(bundle, IntentKey.VERIFY_MOBILE, verifyConfig == null ? null : verifyConfig.maskMobile);
    }

    /**
     * The game's id: the storage and the server calls of the login are the game's.
     */
    public String getDevId() {
        return getGameId();
    }

    public String getUid() {
        return uid;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    /**
     * The data a login page started from here gets: the game's, without its callback (this page
     * tells the game).
     */
    public AuthCallbackIntentData getLaunchIntent() {
        return withoutCallback();
    }
}
