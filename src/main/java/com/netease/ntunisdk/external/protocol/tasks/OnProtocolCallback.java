/*
 * Receives the ProtocolResult that ProtocolExecutor posts to the UI thread.
 */
package com.netease.ntunisdk.external.protocol.tasks;

public interface OnProtocolCallback {
    void onFinish(final ProtocolResult result);
}
