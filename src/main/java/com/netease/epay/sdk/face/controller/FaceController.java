package com.netease.epay.sdk.face.controller;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceTransparentActivity;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.base.util.JumpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route "face": the SDK's own face check (SenseTime liveness or the Tencent cloud face SDK, as the
 * server suggests), started on its transparent page.
 */
public class FaceController extends BaseFaceController {
    private Context context;

    public FaceController(JSONObject params, ControllerCallback callback) throws JSONException {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        this.context = context.getApplicationContext();
        JumpUtil.go2Activity(context, FaceTransparentActivity.class, null);
    }

    /**
     * The request body of the running face check (its scene and identity), or the bare body.
     */
    public static JSONObject getJsonForFace() {
        FaceController controller = (FaceController) ControllerRouter.getController("face");
        return controller != null ? controller.getDataForFace() : new JsonBuilder().build();
    }

    /**
     * The server has the SDK face degraded: the same check runs as the H5 face page ("faceH5"),
     * and its outcome ends this one.
     */
    public void degradeToH5Face() {
        ControllerRouter.route("faceH5", context, params, result -> {
            if (result.otherParams != null) {
                verifyId = result.otherParams.optString("verifyId", null);
                suggestChannel = result.otherParams.optString("suggestChannel", suggestChannel);
            }
            deal(new BaseEvent(result.code, result.msg, result.activity));
        });
    }
}
