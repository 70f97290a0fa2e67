/*
 * Prepares the pay.ecard H5C launch. convert nests a callingParam object that holds the current
 * orderId plus every incoming parameter, and getH5cUrl resolves the base URL and appends orderId
 * as a query parameter.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class VerifySmsControllerMapper extends ControllerUrlMapping {
    public VerifySmsControllerMapper(String url) {
        super(url);
    }

    @Override
    public JSONObject convert(JSONObject parameters) {
        JSONObject callingParams = new JSONObject();
        LogicUtil.jsonPut(callingParams, "orderId", BaseData.getBus().orderId);
        LogicUtil.jsonPutAll(callingParams, parameters);
        LogicUtil.jsonPut(parameters, "callingParam", callingParams);
        return parameters;
    }

    @Override
    public String getH5cUrl(JSONObject parameters) {
        // Without an h5cScene no URL is produced, and the base mapping is never consulted.
        String h5cScene = parameters.optString("h5cScene");
        if (TextUtils.isEmpty(h5cScene)) {
            return null;
        }

        String url = super.getH5cUrl(parameters);
        // orderId is appended only when the base lookup found a URL; otherwise the null or empty
        // result is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            url = LogicUtil.addUrlParam(url, "orderId", BaseData.getBus().orderId);
        }
        return url;
    }

    @Override
    public String getUrlMappingKey() {
        return "pay.ecard";
    }

}
