/*
 * Stand-in for the MAuth open SDK's listener (the SDK is not served by Maven Central).
 */
package com.mostone.open.sdk.listener;

import com.mostone.open.sdk.model.BeanMAuth;

public interface MAuthListener {
    void onResult(BeanMAuth.Resp resp);
}
