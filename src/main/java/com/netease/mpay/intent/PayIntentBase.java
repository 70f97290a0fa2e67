/*
 * Carries what every pay page needs across an intent: the parent's common data, the paying uid, an
 * account id and the result-page flag. The creating constructor sets the account id to the uid, so
 * a freshly built object has both equal. writeToBundle stores all three under the KEY_ constants
 * that the Intent constructor reads back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * What every pay page is started with: the game's data, the paying account (its uid) and whether
 * the game shows its own result page.
 */
public class PayIntentBase extends IntentData {
    static final String KEY_UID = "mpay__pay_uid";
    static final String KEY_ACCOUNT_ID = "mpay__pay_account_id";
    static final String KEY_HAS_RESULT_PAGE = "mpay__pay_has_result_page";

    public final String uid;
    public final String accountId;
    public final boolean hasResultPage;

    public PayIntentBase(CommonData data, String uid, boolean hasResultPage) {
        super(data);
        this.uid = uid;
        this.accountId = uid;
        this.hasResultPage = hasResultPage;
    }

    public PayIntentBase(Intent intent) {
        super(intent);
        this.uid = intent.getStringExtra(KEY_UID);
        this.accountId = intent.getStringExtra(KEY_ACCOUNT_ID);
        // A missing flag reads as false.
        this.hasResultPage = intent.getBooleanExtra(KEY_HAS_RESULT_PAGE, false);
    }

    /**
     * getUserId and getUid both return uid, and getGameConfig and getSdkConfig pass through to the
     * parent's getters.
     */
    public String getUserId() {
        return uid;
    }

    public String getUid() {
        return uid;
    }

    public CommonData getGameConfig() {
        return getCommonData();
    }

    public String getSdkConfig() {
        return getLaunchConfig();
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_UID, uid);
        bundle.putString(KEY_ACCOUNT_ID, accountId);
        bundle.putBoolean(KEY_HAS_RESULT_PAGE, hasResultPage);
    }
}
