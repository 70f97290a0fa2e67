package com.netease.ntunisdk.util.cutout;

/**
 * Stand-in for the UniSDK screen utility's folding-screen listener type (outside code, not
 * rebuilt): only the callback type the callers hand in.
 */
public class SingleScreenFoldingUtil {

    public interface OnInitFinishLister {
        void onFinish(boolean result);
    }
}
