package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The params of the SDK's own routes, in the keys their controllers read.
 */
public class ControllerJsonBuilder {

    /**
     * Route "face": the face business type and the id of the business it serves.
     */
    public static JSONObject getFaceJson(String bizType, String uuid) {
        return getFaceJson(bizType, uuid, null, null);
    }

    public static JSONObject getFaceJson(String bizType, String uuid, String quickPayId, String sceneType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bizType", bizType);
        LogicUtil.jsonPut(json, "UUID", uuid);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        return json;
    }

    /**
     * Route "finger": type 1 open, 2 close, 3 query, 4 verify.
     */
    public static JSONObject getFingerJson(int type, boolean isCanSet, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", type);
        LogicUtil.jsonPut(json, "isCanSet", isCanSet);
        LogicUtil.jsonPut(json, "uuid", uuid);
        return json;
    }

    /**
     * Route "finger" opening the fingerprint at once (type 5) for the scene.
     */
    public static JSONObject getFingerOpenDirectly(String openScene) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", 5);
        LogicUtil.jsonPut(json, "openScene", openScene);
        return json;
    }

    /**
     * Route "verifyPwd": the password kind to ask (1 short, 2 long), the verify scene and the id of
     * the business it serves.
     */
    public static JSONObject getVerifyPwdJson(int pwdType, int scene, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "pwdType", pwdType);
        LogicUtil.jsonPut(json, "scene", scene);
        LogicUtil.jsonPut(json, "uuid", uuid);
        return json;
    }

    /**
     * Route "otherpay": pay through another channel ("wx", "union") with the server's pay token.
     */
    public static JSONObject getOtherPayJson(String callingParam, String payToken) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "callingParam", callingParam);
        LogicUtil.jsonPut(json, "payToken", payToken);
        return json;
    }

    /**
     * Route "card": add a card (isNeedActiveCard: activate a card instead), the card scene and the
     * id of the business it serves.
     */
    public static JSONObject getCardJson(boolean isNeedActiveCard, int type, String uuid) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedActiveCard", isNeedActiveCard);
        LogicUtil.jsonPut(json, "type", type);
        LogicUtil.jsonPut(json, "uuid", uuid);
        return json;
    }
}
