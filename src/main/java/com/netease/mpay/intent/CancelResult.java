package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user left the page.
 */
public class CancelResult extends IntentResult {
    public CancelResult() {
        super(CODE_CANCEL);
    }

    @Override
    void writeToBundle(Bundle bundle) {
    }
}
