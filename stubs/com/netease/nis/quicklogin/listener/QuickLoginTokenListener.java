/*
 * Stand-in for the Yidun quick-login SDK's token listener (the SDK is not served by Maven
 * Central): hears the one-pass access code and token, or why there is none.
 */
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String accessCode, String token);

    void onGetTokenError(String errorMsg, int errorCode, String json);
}
