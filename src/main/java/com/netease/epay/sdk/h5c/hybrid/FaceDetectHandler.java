/*
 * Runs face detection for an H5 page through the "face" controller route, using the message's biz
 * type and scene type. Without face SDK support, the page gets code 0 with isSupportFaceDetect
 * false rather than an error. Otherwise the controller's outcome is mapped into a result object.
 * Only a null message is rejected, with code 3.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.FaceDetectMsg;

import org.json.JSONObject;

public class FaceDetectHandler extends FinanceHandler<FaceDetectMsg> {

    @Override
    protected FaceDetectMsg buildMsgFromJson(JSONObject jsonObj) {
        return new FaceDetectMsg(jsonObj);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, FaceDetectMsg msg, final JsCallback jsCallback) {
        if (msg == null) {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        } else if (!ControllerRouter.isSupportFaceSdk()) {
            JSONObject json = new JSONObject();
            LogicUtil.jsonPut(json, "errorMsg", "不支持人脸识别");
            LogicUtil.jsonPut(json, "isSupportFaceDetect", false);
            FinanceRep rep = FinanceRep.createRep(0, "", command);
            rep.result = json;
            jsCallback.confirm(rep);
            return;
        }

        ControllerRouter.route("face", context, ControllerJsonBuilder.getFaceJson(msg.faceDetectBizType, null, null, msg.sceneType), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject jsonObject = new JSONObject();
                // Result code "FC01d9" alone sets isFaceDegrade true and isSupportFaceDetect
                // false; any other code, success or failure, reports support.
                boolean isFaceDegrade = TextUtils.equals(result.code, "FC01d9");
                LogicUtil.jsonPut(jsonObject, "isSuccess", result.isSuccess);
                LogicUtil.jsonPut(jsonObject, "errorMsg", result.msg);
                LogicUtil.jsonPut(jsonObject, "errorCode", result.code);
                LogicUtil.jsonPut(jsonObject, "isSupportFaceDetect", !isFaceDegrade);
                LogicUtil.jsonPut(jsonObject, "isFaceDegrade", isFaceDegrade); //是否降级
                // suggestChannel and verifyId are copied only when the controller returned
                // otherParams.
                if (result.otherParams != null) {
                    LogicUtil.jsonPut(jsonObject, "suggestChannel", result.otherParams.opt("suggestChannel"));
                    LogicUtil.jsonPut(jsonObject, "verifyId", result.otherParams.opt("verifyId"));
                }
                // The reply is code 0 even when detection failed, so the page has to read
                // isSuccess and errorCode from the result.
                FinanceRep rep = FinanceRep.createRep(0, "", command);
                rep.result = jsonObject;
                jsCallback.confirm(rep);
            }
        });
    }
}
