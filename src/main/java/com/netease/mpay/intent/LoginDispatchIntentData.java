/*
 * Carries a login type across the dispatch page's intent on top of the callback data. One
 * constructor builds it for sending, and the other rebuilds it from a received intent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;

/**
 * The dispatch page's data: the callback data and the login type to route.
 */
public class LoginDispatchIntentData extends AuthCallbackIntentData {
    public String loginType;

    public LoginDispatchIntentData(CommonData data, AuthenticationCallback callback, String loginType) {
        super(data, callback, null, false);
        this.loginType = loginType;
    }

    public LoginDispatchIntentData(Intent intent) {
        super(intent);
        this.loginType = IntentData.getString(intent, IntentKey.LOGIN_TYPE);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // The parent's fields are written first, then the type, under the same key the Intent
        // constructor reads back.
        super.writeToBundle(bundle);
        IntentData.putString(bundle, IntentKey.LOGIN_TYPE, loginType);
    }
}
