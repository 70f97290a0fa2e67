/*
 * Extends a pending login's data with a related account's name and help text. The first
 * constructor copies the base login and takes the name, tip and a new verification setting from
 * the server's answer. writeToBundle and the Intent constructor move both strings across under
 * matching keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.AccountRelatedResponse;

/**
 * A pending login the server answered with a related account: that account's name, whether it
 * needs a verification, and the help text.
 */
public class RelatedLoginParams extends AccountLoginParams {
    public final String clientUsername;
    private final String bindTip;

    public RelatedLoginParams(AccountLoginParams base, AccountRelatedResponse response) {
        // The verification setting is built from the response's verify value and its masked
        // mobile.
        super(base, new VerifyConfig(response.verify, response.maskMobile));
        this.clientUsername = response.clientUsername;
        this.bindTip = response.bindTip;
    }

    public RelatedLoginParams(Intent intent) {
        super(intent);
        this.clientUsername = IntentData.getString(intent, IntentKey.CLIENT_USERNAME);
        this.bindTip = IntentData.getString(intent, IntentKey.BIND_TIP);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        IntentData.putString(bundle, IntentKey.CLIENT_USERNAME, clientUsername);
        IntentData.putString(bundle, IntentKey.BIND_TIP, bindTip);
    }

    public String getBindTip() {
        return bindTip;
    }
}
