package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.NewBaseResponse;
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
     * Controller "rsa": businessType 1 signs a balance pay (challenge type, pay method, order),
     * 2 asks whether the certificate is installed.
     */
    public static JSONObject getRsaJson(int type, String challengeType, String payMethod, CustomerDataBus bus) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "businessType", type);
        LogicUtil.jsonPut(json, "challengeType", challengeType);
        LogicUtil.jsonPut(json, "payMethod", payMethod);
        if (bus != null) {
            LogicUtil.jsonPut(json, "orderId", bus.orderId);
        }
        return json;
    }

    /**
     * Controller "resetPwd": the kind of password to reset (1 short, 2 long).
     */
    public static JSONObject getResetPwdJson(boolean isFromH5, int pwdType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isFromH5", isFromH5);
        LogicUtil.jsonPut(json, "pwdType", pwdType);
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
     * Controller "risk": the answer that asks the challenge, and the request it interrupted.
     */
    public static JSONObject getRiskJson(JSONObject interceptedParams, NewBaseResponse response, String riskScene) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "response", response);
        LogicUtil.jsonPut(json, "interceptedParams", interceptedParams);
        LogicUtil.jsonPut(json, "riskScene", riskScene);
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
     * Controller "passwdFreePay": pays the order without a password.
     */
    public static JSONObject getPasswdFreePayJson(String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        return json;
    }

    /**
     * Controller "h5onlinebank": the bank's page, or none so that it is asked by bank.
     */
    public static JSONObject getH5OnLineBankJson(String url, String checkId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "url", url);
        LogicUtil.jsonPut(json, "checkId", checkId);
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

    /**
     * Controller "close_risk": 1 turns the password-free protection off, 2 turns it on.
     */
    public static JSONObject getCloseRiskJson(int type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "type", type);
        return json;
    }

    /**
     * Controller "setPwd": set the pay password (pwdType 1 short), not from an H5 page, not as a
     * reset, for the business of the uuid.
     */
    public static JSONObject getSetPwdJson(boolean isFromH5, boolean isReset, String uuid, int pwdType) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isFromH5", isFromH5);
        LogicUtil.jsonPut(json, "isReset", isReset);
        LogicUtil.jsonPut(json, "uuid", uuid);
        LogicUtil.jsonPut(json, "pwdType", pwdType);
        return json;
    }
}
