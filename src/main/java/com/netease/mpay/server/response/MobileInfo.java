package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A user's info fetched ahead: the user's id and the icon of the account's kind (unless hidden).
 */
public class MobileInfo {
    public String id;
    public String iconUrl;
    public boolean iconHidden;

    public static MobileInfo read(JSONObject json) {
        MobileInfo info = new MobileInfo();
        if (json != null) {
            info.id = json.optString("id", null);
            info.iconUrl = json.optString("icon_url", null);
            info.iconHidden = json.optBoolean("icon_hidden");
        }
        return info;
    }
}
