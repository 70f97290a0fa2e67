package com.netease.epay.sdk.util;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Events of the wallet's own screens: the action on a page's module, with extra fields.
 */
public class WalletDATrackUtil {

    public static void trackCommonData(String action, String page, String module, Map<String, String> params) {
        DATrackUtil.trackEvent(action, page, module, params);
    }
}
