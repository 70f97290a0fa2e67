package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A page ended because the account's login expired: the page that started it logs the account
 * out.
 */
public class LoginExpiredResult extends IntentResult {
    public LoginExpiredResult() {
        super(CODE_LOGIN_EXPIRED);
    }

    @Override
    void writeToBundle(Bundle bundle) {
    }
}
