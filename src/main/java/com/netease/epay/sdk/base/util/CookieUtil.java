/*
 * Reads the wallet's session cookie kept by the web views' cookie store.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.netease.epay.sdk.base.core.SdkConfig;

public class CookieUtil {

    /**
     * The "name=value" cookie of the wallet host, or null.
     */
    public static String readEpayCookie(Context context, String name) {
        String cookies;
        try {
            cookies = CookieManager.getInstance().getCookie(SdkConfig.getUrlPrefix());
        } catch (RuntimeException e) {
            ExceptionUtil.handleException(e, "EP0701");
            return null;
        }
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String c = cookie.trim();
            if (c.startsWith(name + "=")) {
                return c;
            }
        }
        return null;
    }
}
