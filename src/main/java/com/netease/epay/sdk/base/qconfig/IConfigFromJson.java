package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * A remote config that fills itself from its JSON (null when the server has none).
 */
public interface IConfigFromJson {
    IConfigFromJson json(JSONObject json);
}
