package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The account-trading login page's params: the game's data and, when set, its login callback.
 */
public class CbgIntentData extends AuthCallbackIntentData {
    public CbgIntentData(Intent intent) {
        super(intent);
    }
}
