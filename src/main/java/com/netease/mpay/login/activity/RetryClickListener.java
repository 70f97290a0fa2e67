/*
 * Retries a failed auth code exchange when the dialog's retry button is pressed, by calling the
 * owning activity's exchangeAuthCode with the code kept in the ResultCallback.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;

    RetryClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.owner.exchangeAuthCode(callback.authCode);
    }
}
