/*
 * Reads a certificate command's type and signData, each as an empty string when absent. validate
 * accepts the command whenever type is non-empty; signData is not checked.
 */
package com.netease.epay.sdk.h5c.msg;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * certificate: install the certificate, or sign signData with it.
 */
public class CertificateMsg extends H5CBaseMsg {
    public String type;
    public String signData;

    public CertificateMsg(JSONObject json) {
        super(json);
        type = this.json.optString("type");
        signData = this.json.optString("signData");
    }

    public boolean validate() {
        return !TextUtils.isEmpty(type);
    }
}
