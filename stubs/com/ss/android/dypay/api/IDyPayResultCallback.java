/*
 * Stand-in for the Douyin pay SDK's result callback (the SDK is not served by Maven Central).
 */
package com.ss.android.dypay.api;

import java.util.Map;

public interface IDyPayResultCallback {
    void onResult(Map map);
}
