package com.netease.epay.sdk.host;

import android.content.Context;
import android.net.Uri;

import com.netease.epay.sdk.base.BuildConfig;
import com.netease.epay.sdk.base.core.SdkConfig;

/**
 * For debuggable apps: says when the SDK does not talk to its release host.
 */
public class HostChecker {
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Empty when the host in use is the release host, else the warning to show.
     */
    public static String checkHost() {
        String host = Uri.parse(SdkConfig.getUrlPrefix()).getHost();
        if (BuildConfig.HOST_URL.equals(host)) {
            return "";
        }
        return packageName + " 使用的支付服务地址不是正式环境: " + host;
    }
}
