package com.netease.mpay.realname;

/**
 * Hears how a real-name face verification ended: passed (with what the server reports), checked
 * but not passed (the server's check result and the page to go on with), or failed.
 */
public interface RealNameCallback {
    void onSuccess(String params);

    void onFailure(int errCode, String errMsg);

    void onVerifyDone(String params, int checkResult, String checkUrl);
}
