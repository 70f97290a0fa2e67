/*
 * Adds nothing to AccountLoginParams except a type for the code step. It passes null for the
 * parent's argument after the token and hands every other value straight through.
 */
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * The code step of a pending login.
 */
public class VerifyCodeParams extends AccountLoginParams {
    public VerifyCodeParams(CommonData data, AuthenticationCallback callback, String uid, int loginType, String token, VerifyConfig verifyConfig) {
        super(data, callback, uid, loginType, token, null, verifyConfig);
    }

    public VerifyCodeParams(Intent intent) {
        super(intent);
    }
}
