/*
 * Holds remotely queried card-payment settings: a blocklist of auth codes and a switch for one-key
 * add-card pay. query hands a config to ConfigQuery under a fixed key, and json fills its fields
 * from the returned JSON. Callers then use isAuthCodeInvalid or oneKeyAddCardPay.isOpen.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayCardConfig implements IConfigFromJson{

    private static PayCardConfig payCardConfig;
    public FunSwitcher oneKeyAddCardPay;
    public List<String> authCodeInvalidList;

    public static PayCardConfig query() {
        // When no static instance is held, a new config is built and passed to queryCfg.
        if(payCardConfig!=null){
            return payCardConfig;
        }
        PayCardConfig config = new PayCardConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Pay_Card_Config",config);
        return config;
    }

    /**
     * 当前authCode是否被命中黑名单中
     */
    public boolean isAuthCodeInvalid(String authCode){
        // A null list or a null or empty code gives false, so an unloaded config blocks nothing.
        if(authCodeInvalidList!=null && !TextUtils.isEmpty(authCode)){
            return authCodeInvalidList.contains(authCode);
        }
        return false;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if(json!=null){
            JSONArray authCodeArray = json.optJSONArray("auth_code_invalid_list");
            // The list is replaced only when the array is present, so a missing key keeps any
            // earlier list.
            if(authCodeArray!=null){
                authCodeInvalidList = new ArrayList<>();
                for(int i =0;i<authCodeArray.length();i++){
                    authCodeInvalidList.add(authCodeArray.optString(i));
                }
            }
            oneKeyAddCardPay = SdkGson.getGson().fromJson(json.optString("oneKeyAddCardPay"), FunSwitcher.class);
        }
        return this;
    }

    public static class FunSwitcher{
        /**
         * Gson keeps this default when the JSON omits the field, so the switch stays on unless it
         * is turned off.
         */
        private boolean enable = true;
        private List<String> pkgBlackList;
        private List<String> sdkVersionBlackList;

        private boolean isBlackSdkVersion(String curSdkVersion){
            if(sdkVersionBlackList == null || curSdkVersion==null){
                return false;
            }
            return sdkVersionBlackList.contains(curSdkVersion);
        }

        private boolean isInBlackList(Context context){
            if(context!=null && pkgBlackList!=null){
                return pkgBlackList.contains(context.getPackageName());
            }
            return false;
        }

        public boolean isOpen(Context context){
            if(enable){
                // A null context or null blacklist counts as not listed, so isOpen then depends on
                // enable alone.
                if(!isInBlackList(context) && !isBlackSdkVersion("android7.12.26")){
                    return true;
                }
            }
            return false;
        }
    }
}
