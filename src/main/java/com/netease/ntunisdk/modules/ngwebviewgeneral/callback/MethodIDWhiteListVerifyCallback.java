package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * Answer of ChannelWhitelistVerify: whether the page's host may call the channel method.
 */
public interface MethodIDWhiteListVerifyCallback {
    void onVerifySuccess();

    void onVerifyFailed();
}
