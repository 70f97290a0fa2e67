package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The starting page should start its flow again.
 */
public class RefreshResult extends IntentResult {
    public RefreshResult() {
        super(CODE_REFRESH);
    }

    @Override
    void writeToBundle(Bundle bundle) {
    }
}
