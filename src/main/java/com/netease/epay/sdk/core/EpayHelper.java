/*
 * The host's settings of the SDK's behaviour (AppConfig), such as whether the pay result is shown.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;

public class EpayHelper {

    public static void initAppConfig(AppConfig config) {
        BaseData.appConfig = config;
    }
}
