package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONObject;

/**
 * Remote configs: sync fetches them from the server (query_sdk_configs.htm); queryCfg fills a
 * config object from the one under its key.
 */
public class ConfigQuery {
    private static final ConfigQuery instance = new ConfigQuery();
    private SdkDmConfigs configs;

    public static ConfigQuery getInstance() {
        return instance;
    }

    /**
     * Until the first sync every query finds no config (the objects keep their defaults).
     */
    public void preInit() {
        if (configs == null) {
            configs = new SdkDmConfigs();
        }
    }

    public void sync(Context context, JSONObject body, final ISyncCallBack callBack) {
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("query_sdk_configs.htm", body, false, activity, new NetCallback<SdkDmConfigs>() {
            @Override
            public void success(FragmentActivity activity, SdkDmConfigs cfg) {
                configs = cfg;
                if (callBack != null) {
                    callBack.success(cfg);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return true;
            }
        }, false);
    }

    /**
     * The config under the key as JSON text, null when the server has none.
     */
    public String query(String key) {
        JsonElement element = configs == null || configs.configs == null ? null : configs.configs.get(key);
        return element == null ? null : element.toString();
    }

    public IConfigFromJson queryCfg(String key, IConfigFromJson config) {
        JsonElement element = configs == null || configs.configs == null ? null : configs.configs.get(key);
        JSONObject json = null;
        if (element != null && element.isJsonObject()) {
            try {
                json = new JSONObject(element.toString());
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0601");
            }
        }
        return config.json(json);
    }
}
