package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AppContext;

/**
 * The Douyin ("doulink") authorization page's params: the game's data, the callback that hears
 * how the authorization ended, and the data handed back to it on success.
 */
public class DoulinkIntentData extends AuthCallbackIntentData {

    public interface Callback {
        void onSuccess(String resultData);

        void onFailure(int code, String message);
    }

    public Callback callback;
    public String resultData;

    public DoulinkIntentData(CommonData data, Callback callback, String resultData) {
        super(data, null, null, false);
        this.callback = callback;
        this.resultData = resultData;
    }

    public DoulinkIntentData(Intent intent) {
        super(intent);
        long id = getLong(intent, IntentKey.DOULINK_CALLBACK_ID);
        this.callback = id == -1 ? null : (Callback) AppContext.getInstance().callbacks.get(id);
        this.resultData = getString(intent, IntentKey.DOULINK_RESULT_DATA);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (callback != null) {
            putLong(bundle, IntentKey.DOULINK_CALLBACK_ID, AppContext.getInstance().callbacks.register(callback));
        }
        putString(bundle, IntentKey.DOULINK_RESULT_DATA, resultData);
    }
}
