/*
 * Returns a text to the page that started this one, with a flag for showing it in a dialog. Both
 * values go into the result bundle, and the Intent constructor reads them back under the same
 * keys.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A message for the starting page to show.
 */
public class MessageResult extends IntentResult {
    public final String message;
    public final boolean showDialog;

    public MessageResult(String message) {
        // The one-argument form asks for no dialog.
        this(message, false);
    }

    public MessageResult(String message, boolean showDialog) {
        super(CODE_MESSAGE);
        this.message = message;
        this.showDialog = showDialog;
    }

    /**
     * Package-private, so only code in this package rebuilds a result from a returned intent.
     */
    MessageResult(Intent intent) {
        this(IntentData.getString(intent, IntentKey.RESULT_MESSAGE), IntentData.getBoolean(intent, IntentKey.RESULT_SHOW_DIALOG));
    }

    @Override
    void writeToBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.RESULT_MESSAGE, message);
        IntentData.putBoolean(bundle, IntentKey.RESULT_SHOW_DIALOG, showDialog);
    }

    /**
     * Hands the message back to the starting page, closing this one.
     */
    public void show(Activity activity) {
        sendTo(activity);
    }
}
