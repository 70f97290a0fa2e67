package com.netease.mpay;

/**
 * The library's permission prompts.
 */
public class PermissionDialogs {
    /**
     * Hears whether access was granted.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }
}
