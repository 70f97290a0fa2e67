package com.netease.epay.sdk.h5c.msg;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * biometricAuth: what to do with the fingerprint (type) and for which account and scene.
 */
public class BiometricAuthMsg extends H5CBaseMsg {
    public String type;
    public String openScene;
    public String h5cScene;
    public String internalCallback;

    public BiometricAuthMsg(JSONObject json) {
        super(json);
        type = this.json.optString("type");
        openScene = this.json.optString("openScene");
        h5cScene = this.json.optString("h5cScene");
        internalCallback = this.json.optString("internalCallback");
    }

    public boolean validate() {
        return !TextUtils.isEmpty(type);
    }
}
