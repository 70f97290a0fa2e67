package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;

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

    /**
     * A message dialog's button that ends the SDK with the dialog's code and message.
     */
    public static final OnlyMessageFragment.IOnlyMessageCallback EXIT_CALLBACK = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String msg) {
            ExitUtil.failCallback(code, msg);
        }
    };
}
