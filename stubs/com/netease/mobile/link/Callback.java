/*
 * Stand-in for the mobile-link SDK's callback (the SDK is not available here): how the mobile
 * link page ended, a status and a sub-status.
 */
package com.netease.mobile.link;

public interface Callback {
    void onFinish(int status, int subStatus);
}
