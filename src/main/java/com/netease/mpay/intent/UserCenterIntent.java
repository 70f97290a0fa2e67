package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AppContext;

/**
 * A user-center entry opened on its own (from the API): the game, the account's uid, the entry's
 * name, whether it opens without asking the server first, whether the anti-addiction service
 * checks the real-name state afterwards, and the caller's callback.
 */
public class UserCenterIntent extends IntentData {

    /**
     * How the entry ended: closed, failed (with a code), or the account's real-name state (null
     * when unknown).
     */
    public interface Callback {
        void onClose();

        void onFailure(int code);

        void onRealnameStatus(Boolean verified, Integer age);
    }

    private final String uid;
    public final String entryName;
    public final boolean openDirectly;
    public final boolean checkRealnameByAas;
    public final Callback callback;
    private final long callbackId;

    public UserCenterIntent(CommonData data, String uid, String entryName, boolean openDirectly, boolean checkRealnameByAas, Callback callback) {
        super(data);
        this.uid = uid;
        this.entryName = entryName;
        this.openDirectly = openDirectly;
        this.checkRealnameByAas = checkRealnameByAas;
        this.callback = callback;
        this.callbackId = callback == null ? -1 : AppContext.getInstance().callbacks.register(callback);
    }

    public UserCenterIntent(Intent intent) {
        super(intent);
        this.uid = getString(intent, IntentKey.UID);
        this.entryName = getString(intent, IntentKey.ENTRY_NAME);
        this.openDirectly = getBoolean(intent, IntentKey.OPEN_DIRECTLY);
        this.checkRealnameByAas = getBoolean(intent, IntentKey.CHECK_REALNAME_BY_AAS);
        this.callbackId = getLong(intent, IntentKey.AUTH_CALLBACK_ID);
        this.callback = callbackId == -1 ? null : (Callback) AppContext.getInstance().callbacks.get(callbackId);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.UID, uid);
        putString(bundle, IntentKey.ENTRY_NAME, entryName);
        putBoolean(bundle, IntentKey.OPEN_DIRECTLY, openDirectly);
        putBoolean(bundle, IntentKey.CHECK_REALNAME_BY_AAS, checkRealnameByAas);
        putLong(bundle, IntentKey.AUTH_CALLBACK_ID, callbackId);
    }

    public String getUid() {
        return uid;
    }

    public CommonData getLaunchParams() {
        return getCommonData();
    }
}
