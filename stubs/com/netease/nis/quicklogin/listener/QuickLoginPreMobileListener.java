/*
 * Stand-in for the Yidun quick-login SDK's prefetch listener (the SDK is not served by Maven
 * Central): hears the masked mobile number of the SIM, or why there is none.
 */
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String accessCode, String maskedMobile);

    void onGetMobileNumberError(String accessCode, int errorCode, String json);
}
