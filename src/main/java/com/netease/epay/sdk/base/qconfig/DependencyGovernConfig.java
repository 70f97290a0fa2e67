/*
 * Remote switch "EP_SDK_AOS_Dependency_Govern_Config": whether the account login protection is on,
 * which hides switching the pay account (ursLoginProtectedOpen).
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

public class DependencyGovernConfig implements IConfigFromJson {

    private boolean ursLoginProtected;

    public static DependencyGovernConfig query() {
        DependencyGovernConfig config = new DependencyGovernConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Dependency_Govern_Config", config);
        return config;
    }

    public boolean ursLoginProtectedOpen() {
        return ursLoginProtected;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            ursLoginProtected = json.optBoolean("ursLoginProtected", false);
        }
        return this;
    }
}
