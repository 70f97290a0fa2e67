package com.netease.mpay.login.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.CancelResult;

/**
 * Return gives the login up: the page closes with a cancel, as when the MAuth app is left.
 */
class ReturnClickListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;

    ReturnClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AuthCallbackIntentData) callback.owner.params).handleResult(callback.owner.activity, new CancelResult());
    }
}
