/*
 * Remote switch "EP_SDK_AOS_Switch_Account_Config": whether the cashier may switch to the account
 * last paid with on its own (enableQuickSwitch).
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

public class SwitchAccountConfig implements IConfigFromJson {

    private boolean enableQuickSwitch;

    public static SwitchAccountConfig query() {
        SwitchAccountConfig config = new SwitchAccountConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Switch_Account_Config", config);
        return config;
    }

    public boolean isEnableQuickSwitch() {
        return enableQuickSwitch;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            enableQuickSwitch = json.optBoolean("enableQuickSwitch", false);
        }
        return this;
    }
}
