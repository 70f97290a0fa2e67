package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.SdkExitKeeper;

public class Constants {
    /**
     * The exit base code takes through SdkExitKeeper: a failure out of the SDK.
     */
    public static final SdkExitKeeper.ExitCallback SDK_EXIT = new SdkExitKeeper.ExitCallback() {
        @Override
        public void exitFailed(String code, String msg) {
            ExitUtil.failCallback(code, msg);
        }
    };
}
