/*
 * Remote switch "EP_SDK_AOS_Passwd_Free_Pay_Demotion": password-free pay is demoted (the common
 * cashier pays instead) and the tip shown then.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

public class PasswdFreePayDemotionConfig implements IConfigFromJson {

    private boolean freePayDemotion;
    private String freePayDemotionTips;

    /**
     * Reads the stored remote configs again on every call. Until a sync succeeds, the object keeps
     * its defaults: false and null.
     */
    public static PasswdFreePayDemotionConfig query() {
        PasswdFreePayDemotionConfig config = new PasswdFreePayDemotionConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Passwd_Free_Pay_Demotion", config);
        return config;
    }

    public boolean freePayDemotion() {
        return freePayDemotion;
    }

    public String getFreePayDemotionTips() {
        return freePayDemotionTips;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            // Only a JSON object stored under the key reaches here. A missing field leaves
            // demotion off and the tips null.
            freePayDemotion = json.optBoolean("freePayDemotion", false);
            freePayDemotionTips = json.optString("freePayDemotionTips", null);
        }
        return this;
    }
}
