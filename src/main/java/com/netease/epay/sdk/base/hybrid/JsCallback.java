package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * Takes a hybrid handler's answer back to the page.
 */
public interface JsCallback {
    void confirm(FinanceRep rep);

    /**
     * The callback the page named for later answers (internalCallback); this one when it has none.
     */
    default JsCallback newInstance(String callbackName) {
        return this;
    }

    /**
     * True once the page that asked is gone.
     */
    default boolean isExpired() {
        return false;
    }
}
