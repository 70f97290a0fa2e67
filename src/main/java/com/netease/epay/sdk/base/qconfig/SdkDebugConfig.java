/*
 * Loads debug settings that enable logging and set a miniprogram type, but only for a listed app
 * and SDK version. query stores the instance before handing it to ConfigQuery, so later calls
 * reuse it.
 */
package com.netease.epay.sdk.base.qconfig;

import com.netease.epay.sdk.base.core.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkDebugConfig implements IConfigFromJson {
    public boolean enableLog;
    private static SdkDebugConfig instance;
    public int miniprogramType = 0;
    public static SdkDebugConfig query(){
        if(instance!=null){
            return instance;
        }
        instance = new SdkDebugConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_DEBUG_Config",instance);
        return instance;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            boolean done = false;
            JSONArray pkgList = json.optJSONArray("pkgList");
            if (pkgList != null) {
                for (int i = 0; i < pkgList.length(); i++) {
                    if (pkgList.optString(i).equals(BaseData.appId)) {
                        done = true;
                        break;
                    }
                }
            }
            if (!done) {
                return this;
            }
            done = false;
            JSONArray sdkVersionList = json.optJSONArray("sdkVersionList");
            if (sdkVersionList != null) {
                for (int i = 0; i < sdkVersionList.length(); i++) {
                    if ("7.12.26.2".equals(sdkVersionList.optString(i))) {
                        done = true;
                        break;
                    }
                }
            }
            if (!done) {
                return this;
            }
            // Once both gates match, a missing key still sets false or 0, because optBoolean and
            // optInt default to these.
            enableLog = json.optBoolean("enableLog");
            miniprogramType = json.optInt("miniprogramType");
        }
        return this;
    }
}
