package com.netease.epay.sdk.base.qconfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The remote configs of the SDK, each a JSON object under its key.
 */
public class SdkDmConfigs {
    @SerializedName("configs")
    public Map<String, JsonElement> configs;
}
