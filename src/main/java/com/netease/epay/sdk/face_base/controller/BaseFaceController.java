/*
 * Holds the parameters of a face-verification request and turns them into request bodies and a
 * final result. The constructor reads everything from the params JSON once. The transparent
 * activities then read these fields and call getDataForFace to build their requests, and they
 * write verifyId and suggestChannel back as the flow moves on. deal ends the flow. With no
 * callback it exits the SDK with verifyId in the event. Otherwise it reports the code, the message
 * and an optional verifyId/suggestChannel object through exitByCallBack.
 */
package com.netease.epay.sdk.face_base.controller;

import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 外部入口
 */

public abstract class BaseFaceController extends BaseController {
    protected boolean getFaceMainInfo = false;
    protected String bizType; //业务场景类型
    public String sceneType;
    protected String quickPayId;
    protected String certNo;
    public String trueName;
    public String bindAccountId;
    public boolean isSupportChangeWay;
    public boolean isShowClose;
    public String h5cFaceBizInfo;
    /**
     * Set only in the constructor: true when bizType starts with h5cScene_sdkFace, and left false
     * when bizType is empty.
     */
    public boolean invokeByH5c;//是否由H5C调用
    public JSONObject operateBiometrics;//生物数据信息
    public JSONObject riskVerifyDataCollectInfo;//风控信息
    public String uuid;
    /**
     * Null after construction; set from the upload response's orderNo once the identity upload
     * succeeds, and returned by deal when non-empty.
     */
    public String verifyId;
    /**
     * Set from the main-config response, then overwritten by the upload response's channel; deal
     * reports it only when verifyId is non-empty.
     */
    public String suggestChannel;

    public BaseFaceController(JSONObject params, ControllerCallback callback) throws JSONException {
        super(params, callback);

        // getString throws JSONException when bizType is missing, so construction fails. Every
        // other key uses an opt* call and falls back to an empty string, false or null.
        bizType = params.getString("bizType");

        uuid = params.optString("UUID");

        getFaceMainInfo = params.optBoolean("getFaceMainInfo");

        sceneType = params.optString("sceneType");
        quickPayId = params.optString("quickPayId");
        certNo = params.optString("certNo");
        trueName = params.optString("trueName");
        bindAccountId = params.optString("bindAccountId");
        isSupportChangeWay = params.optBoolean("isSupportChangeWay");
        isShowClose = params.optBoolean("isShowClose");
        //H5C发起的人脸业务参数
        h5cFaceBizInfo = params.optString("h5cFaceBizInfo");
        if (!TextUtils.isEmpty(bizType)) {
            invokeByH5c = bizType.startsWith("h5cScene_sdkFace");
        }
        operateBiometrics = params.optJSONObject("operateBiometrics");
        riskVerifyDataCollectInfo = params.optJSONObject("riskVerifyDataCollectInfo");
    }

    public String getBizType() {
        return bizType;
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // 同步调用
        if (callback == null) {
            // With no callback, a non-empty verifyId replaces baseEvent.obj before exitSDK. An
            // empty one leaves obj as the caller set it.
            if (!TextUtils.isEmpty(verifyId)) {
                baseEvent.obj = verifyId;
            }
            exitSDK(baseEvent);
            return;
        }

        // 异步调用
        JSONObject jsonObject = null;
        // The result data stays null unless verifyId is set. suggestChannel is put alongside it,
        // and a null value leaves that key out because org.json's put removes the mapping for
        // null.
        if (!TextUtils.isEmpty(verifyId)) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("verifyId", verifyId);
                jsonObject.put("suggestChannel", suggestChannel);
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP0205_P");
            }
        }
        // Code, message and activity come straight from the event; only the data object is built
        // here.
        ControllerResult controllerResult = new ControllerResult(baseEvent.code, baseEvent.msg, jsonObject, baseEvent.activity);
        exitByCallBack(controllerResult);
    }

    /**
     * Starts from JsonBuilder's base object and adds only non-empty fields. Identity data is added
     * only for the three checkUnidentified scenes, AES-encrypted with a key DigestUtil derives for
     * the top bus and then Base64-encoded. Example: sceneType authBind with certNo, trueName and
     * bindAccountId set gives sceneType, encrypted certNo and trueName, and bindAccount. sceneType
     * verified_inGateSign adds only sceneType.
     */
    public JSONObject getDataForFace() {
        JSONObject data = new JsonBuilder().build();

        if (!TextUtils.isEmpty(sceneType)) {
            LogicUtil.jsonPut(data, "sceneType", sceneType);

            if (checkUnidentified()) {
                String aesKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                try {
                    addIdentityInfo(data, aesKey);
                    if (!TextUtils.isEmpty(bindAccountId)) {
                        LogicUtil.jsonPut(data, "bindAccount", SdkBase64.encode(AES.encode(bindAccountId, aesKey)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        }

        if (!TextUtils.isEmpty(h5cFaceBizInfo)) {
            LogicUtil.jsonPut(data, "h5cFaceBizInfo", h5cFaceBizInfo);
        }
        if (operateBiometrics != null) {
            LogicUtil.jsonPut(data, "operateBiometrics", operateBiometrics);
        }
        if (riskVerifyDataCollectInfo != null) {
            LogicUtil.jsonPut(data, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
        }
        return data;
    }

    /**
     * Adds both identity fields or neither: if either value is empty, the pair is skipped.
     */
    private void addIdentityInfo(JSONObject data, String aesKey) throws Exception {
        if (!TextUtils.isEmpty(certNo) && !TextUtils.isEmpty(trueName)) {
            LogicUtil.jsonPut(data, "certNo", SdkBase64.encode(AES.encode(certNo, aesKey)));
            LogicUtil.jsonPut(data, "trueName", SdkBase64.encode(AES.encode(trueName, aesKey)));
        }
    }

    /**
     * True for the scenes that carry identity in params. goNext uses this to skip the
     * get_identity_info request and take trueName from here.
     */
    public boolean checkUnidentified() {
        return "authBind".equals(sceneType) || "unverified_identityInParam".equals(sceneType) || "platform_identityInParam".equals(sceneType);
    }

    //是否是音基
    public boolean checkMusicRealName() {
        // Compares only sceneType against two fixed values; bizType plays no part.
        return "verified_inGateSign".equals(sceneType) || "faceVerify_inRealName".equals(sceneType);
    }

    /**
     * sceneType is checked first, so unverified_identityInParam gives noCardBind even when bizType
     * is pay. Any other combination returns null, and trackBaseData stores that null as the
     * bizType detail.
     */
    public String getTrackDataBizType() {
        String trackDataBizType = null;
        if ("unverified_identityInParam".equals(sceneType)) {
            trackDataBizType = "noCardBind";
        } else if ("verify_noAudit".equals(bizType)) {
            trackDataBizType = "payPasswordFind";
        } else if ("pay".equals(bizType)) {
            trackDataBizType = "pay";
        }
        return trackDataBizType;
    }

    public boolean isInvokeByH5c() {
        return invokeByH5c;
    }
}
