/*
 * Starting opens FaceH5TransparentActivity with no extras. Everything else, including deal, comes
 * from BaseFaceController, which receives the params and callback unchanged.
 */
package com.netease.epay.sdk.face_base.controller;

import android.content.Context;

import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route "faceH5": the face check run by the server's H5 face page.
 */
public class FaceH5Controller extends BaseFaceController {

    /**
     * The base constructor reads params and may throw JSONException, which passes straight to the
     * caller.
     */
    public FaceH5Controller(JSONObject params, ControllerCallback callback) throws JSONException {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, FaceH5TransparentActivity.class, null);
    }
}
