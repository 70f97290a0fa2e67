package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * Told by MultiWindowModeAdapterUtil when the window's multi-window black border needs handling.
 */
public interface MultiWindowListener {
    void handleMultiWindow();
}
