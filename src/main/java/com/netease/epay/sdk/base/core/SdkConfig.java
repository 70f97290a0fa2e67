package com.netease.epay.sdk.base.core;

import android.text.TextUtils;

import com.netease.epay.sdk.base.BuildConfig;

/**
 * Where the SDK talks to. The test-url switch is the system property "epaysdk.testHost"
 * (host[:port]); when set, the SDK uses that host over plain http instead of BuildConfig's host.
 */
public class SdkConfig {
    public static boolean isLogEnable = BuildConfig.LOG_DEBUG;

    public static boolean isTestUrl() {
        return !TextUtils.isEmpty(System.getProperty("epaysdk.testHost"));
    }

    public static String getUrlPrefix() {
        if (isTestUrl()) {
            return "http://" + System.getProperty("epaysdk.testHost") + "/sdk_api/v1/";
        }
        return BuildConfig.urlPrefix;
    }
}
