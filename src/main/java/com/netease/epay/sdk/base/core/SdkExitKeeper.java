package com.netease.epay.sdk.base.core;

/**
 * Lets base code leave the SDK with a failure through the exit the SDK layer registers.
 */
public class SdkExitKeeper {
    public interface ExitCallback {
        void exitFailed(String code, String msg);
    }

    private static ExitCallback exitCallback;

    public static void setExitCallback(ExitCallback callback) {
        exitCallback = callback;
    }

    public static void callExitFailed(String code, String msg) {
        if (exitCallback != null) {
            exitCallback.exitFailed(code, msg);
        }
    }
}
