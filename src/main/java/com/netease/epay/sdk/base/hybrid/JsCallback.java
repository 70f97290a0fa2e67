package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * Takes a hybrid handler's answer back to the page.
 */
public interface JsCallback {
    void confirm(FinanceRep rep);
}
