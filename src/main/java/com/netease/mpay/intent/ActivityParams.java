/*
 * Carries a page's game data plus an optional account uid and token across an activity start. The
 * constructors fill them in code, writeToBundle stores them as extras after the base's, and the
 * Intent constructor reads them back, giving null for any that were never written.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;

/**
 * A page started with the game's data, the account it is about (its uid, when one) and a callback
 * to tell when it closes.
 */
public class ActivityParams extends AuthCallbackIntentData {
    private String uid;
    private String token;

    public ActivityParams(CommonData data, AuthenticationCallback callback) {
        super(data, callback, null, false);
    }

    public ActivityParams(CommonData data, String uid, AuthenticationCallback callback) {
        super(data, callback, null, false);
        this.uid = uid;
    }

    /**
     * Only this constructor sets the token; the other two leave it null, so it is written as a
     * null extra.
     */
    public ActivityParams(CommonData data, String uid, String token, AuthenticationCallback callback) {
        this(data, uid, callback);
        this.token = token;
    }

    public ActivityParams(Intent intent) {
        super(intent);
        this.uid = IntentData.getString(intent, IntentKey.UID);
        this.token = IntentData.getString(intent, IntentKey.TOKEN);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.UID, uid);
        putString(bundle, IntentKey.TOKEN, token);
    }

    public String getAppId() {
        return getGameId();
    }

    public String getUid() {
        return uid;
    }

    /**
     * getUid, getUserId and getAccountKey all return the same uid field.
     */
    public String getUserId() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccountKey() {
        return uid;
    }

    public CommonData getBaseParams() {
        return getCommonData();
    }
}
