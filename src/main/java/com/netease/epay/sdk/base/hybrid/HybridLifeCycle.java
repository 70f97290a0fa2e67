package com.netease.epay.sdk.base.hybrid;

/**
 * A hybrid handler that must hear when its page goes away.
 */
public interface HybridLifeCycle {
    void onDestroy();
}
