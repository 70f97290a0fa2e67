package com.netease.mpay;

/**
 * Callbacks the library's helpers hand their outcome to.
 */
public class MpayCallbacks {
    /**
     * Hears whether the permissions asked for were granted.
     */
    public interface PermissionListener {
        void onFailure(String reason);

        void onSuccess();
    }
}
