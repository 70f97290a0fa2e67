/*
 * Binds the pay.passwdFree mapping key to its URL and passes the incoming parameters through
 * unchanged, returning the very object it received.
 */
package com.netease.epay.sdk.h5c.mapper;

import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class PasswordFreePayUrlMapper extends ControllerUrlMapping {
    public PasswordFreePayUrlMapper(String url) {
        super(url);
    }

    @Override
    public JSONObject convert(JSONObject parameters) {
        return parameters;
    }

    @Override
    public String getUrlMappingKey() {
        return "pay.passwdFree";
    }
}
