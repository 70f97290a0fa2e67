/*
 * Carries a signing outcome as a SignStatus. The status is stored in a bundle by ordinal and read
 * back by index, and an out-of-range index becomes UNKNOWN.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class SignResult extends IntentResult {

    public SignStatus status;

    public SignResult(SignStatus status) {
        super(CODE_SIGN);
        this.status = status;
    }

    public enum SignStatus {
        UNKNOWN,
        SUCCESS,
        FAILURE;

        /**
         * toCode differs from ordinal: SUCCESS gives 0 and FAILURE gives 1 here, while their
         * ordinals are 1 and 2; UNKNOWN gives 2 here but has ordinal 0.
         */
        public int toCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case FAILURE:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    @Override
    void writeToBundle(Bundle bundle) {
        IntentData.putInt(bundle, IntentKey.RESULT_SIGN_INTERNAL_RESULT, status.ordinal());
    }

    protected SignResult(Intent intent) {
        super(CODE_SIGN);
        try {
            status =  SignStatus.values()[IntentData.getInt(intent, IntentKey.RESULT_SIGN_INTERNAL_RESULT)];
        } catch (IndexOutOfBoundsException e) {
            status = SignStatus.UNKNOWN;
        }
    }
}
