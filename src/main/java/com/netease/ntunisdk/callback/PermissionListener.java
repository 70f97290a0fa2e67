package com.netease.ntunisdk.callback;

/**
 * The outcome of a UiKit permission request, with the permission's name.
 */
public interface PermissionListener {
    void onPermissionGet(String permission);

    void onPermissionDenied(String permission);

    void onPermissionNeverAskAgain(String permission);
}
