/*
 * A page result with code 1006 whose only extra is the message, stored under the plain key
 * "message".
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A page ended with an error message.
 */
public class ErrorResult extends IntentResult {
    public static final int CODE_ERROR = 1006;
    public final String message;

    public ErrorResult(String message) {
        super(CODE_ERROR);
        this.message = message;
    }

    @Override
    void writeToBundle(Bundle bundle) {
        bundle.putString("message", message);
    }
}
