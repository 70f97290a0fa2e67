package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A page ended with nothing to report.
 */
public class DefaultResult extends IntentResult {
    public DefaultResult() {
        super(CODE_DEFAULT);
    }

    @Override
    void writeToBundle(Bundle bundle) {
    }
}
