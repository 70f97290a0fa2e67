package com.netease.mpay.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's page settings from the server: its title, and the outside app it needs (whether it
 * is required, where to download it, what the download dialog says).
 */
public class ChannelConfig {
    public String title;
    public boolean unionPayAppRequired;
    public String downloadUrl;
    public String downloadTip;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("title", title).put("app_required", unionPayAppRequired)
                .put("download_url", downloadUrl).put("download_tip", downloadTip);
    }

    public static ChannelConfig parse(JSONObject json) {
        ChannelConfig config = new ChannelConfig();
        if (json != null) {
            config.title = json.optString("title", null);
            config.unionPayAppRequired = json.optBoolean("app_required");
            config.downloadUrl = json.optString("download_url", null);
            config.downloadTip = json.optString("download_tip", null);
        }
        return config;
    }
}
