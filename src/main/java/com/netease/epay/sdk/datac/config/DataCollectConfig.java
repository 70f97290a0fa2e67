/*
 * Fills the uploading settings from a remote JSON config; each field keeps its current value when
 * its key is missing.
 */
package com.netease.epay.sdk.datac.config;

import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import org.json.JSONObject;

/**
 * Remote config "NEP_Loghub_Config": where and how data points are uploaded.
 */
public class DataCollectConfig implements IConfigFromJson {
    public boolean loghubEnable;
    public String loghubUrl;
    public boolean batchLoghubEnable;
    public int batchSize = 20;

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            loghubEnable = json.optBoolean("loghubEnable", loghubEnable);
            loghubUrl = json.optString("loghubUrl", loghubUrl);
            batchLoghubEnable = json.optBoolean("batchLoghubEnable", batchLoghubEnable);
            // optInt falls back to the current value when batchSize is absent or not a number, so
            // {"batchSize":"x"} leaves 20; a null json leaves every field untouched.
            batchSize = json.optInt("batchSize", batchSize);
        }
        return this;
    }
}
