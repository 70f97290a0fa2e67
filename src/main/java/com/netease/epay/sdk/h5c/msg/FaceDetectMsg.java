package com.netease.epay.sdk.h5c.msg;

import org.json.JSONObject;

/**
 * faceDetect: the face business type and scene the page verifies for.
 */
public class FaceDetectMsg extends H5CBaseMsg {
    public String faceDetectBizType;
    public String sceneType;

    public FaceDetectMsg(JSONObject json) {
        super(json);
        faceDetectBizType = this.json.optString("faceDetectBizType");
        sceneType = this.json.optString("sceneType");
    }
}
