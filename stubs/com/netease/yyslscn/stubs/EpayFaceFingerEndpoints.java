/*
 * Stand-in for the wallet server's face and fingerprint endpoints (not rebuilt), answering inside
 * EpayServerStandIn. It holds what the server knows of one payer: the real name on file, the face
 * channel and settings it suggests, whether face is degraded, and the accounts with fingerprint
 * pay opened. Each answer is computed from the request against that state.
 * facePage gives a face order's H5 face page (served at /face/h5).
 */
package com.netease.yyslscn.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EpayFaceFingerEndpoints {
    /** The payer's real name on file; empty: not verified. */
    public volatile String trueName = "";
    /** The face channel suggested: ST, WEBANK_SDK or H5. */
    public volatile String suggestChannel = "ST";
    public volatile boolean faceDegrade;
    /** The liveness agreement (title, address), or none when the title is null. */
    public volatile String agreementTitle;
    public volatile String agreementAddress;
    /** Accounts (by session account or "default") with fingerprint pay opened. */
    public final Set<String> fingerprintOpened = ConcurrentHashMap.newKeySet();
    /** Face orders made by the identity upload: orderNo -> biz type. */
    public final Map<String, String> faceOrders = new ConcurrentHashMap<>();
    private int orderSeq;

    /** The answer for the endpoint, or null when it is not one of these. */
    public JSONObject answer(String endpoint, JSONObject request, String host) throws JSONException {
        switch (endpoint) {
            case "faceDetect_main_config.data":
                return mainConfig(request);
            case "get_identity_info.htm":
                return ok(new JSONObject().put("identityInfo", new JSONObject().put("trueName", trueName)));
            case "validate_liveness_info_v2.data":
                return validateLiveness(request);
            case "liveness_img_upload.data":
                return request.optString("livenessId").isEmpty() ? fail("090085", "缺少活体编号") : ok(new JSONObject());
            case "webank_upload_identity.data":
                return uploadIdentity(request, host);
            case "webank_face_result.data":
                return faceOrders.containsKey(request.optString("orderNo"))
                        ? ok(new JSONObject().put("orderNo", request.optString("orderNo")))
                        : fail("090091", "刷脸订单不存在");
            case "open_fingerprint_pay.htm":
                if (!validRsa(request)) {
                    return fail("050101", "指纹信息有误");
                }
                fingerprintOpened.add(account(request));
                return ok(new JSONObject());
            case "close_fingerprint_pay.htm":
                fingerprintOpened.remove(account(request));
                return ok(new JSONObject());
            case "query_fingerprint_status.htm":
                return ok(new JSONObject().put("isOpened", fingerprintOpened.contains(account(request)))
                        .put("isCanSet", true).put("isCanShow", true));
            default:
                return null;
        }
    }

    /**
     * The H5 face page of a face order (GET /face/h5?orderNo=...), or null when there is none: it
     * asks for the camera, and once the face is taken goes to the SDK's close address.
     */
    public String facePage(String query) {
        String orderNo = query != null && query.startsWith("orderNo=") ? query.substring("orderNo=".length()) : "";
        if (!faceOrders.containsKey(orderNo)) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>刷脸认证</title></head><body><video id=\"v\" autoplay></video>"
                + "<button onclick=\"navigator.mediaDevices.getUserMedia({video:true}).then(function(s){"
                + "document.getElementById('v').srcObject=s;setTimeout(function(){location.href='epaysdk://face/close?orderNo="
                + orderNo + "'},3000)})\">开始刷脸</button></body></html>";
    }

    /** A fingerprint's token checked for security_validate.htm (answered by EpayWalletEndpoints). */
    public JSONObject validateFingerprint(JSONObject request) throws JSONException {
        if (!fingerprintOpened.contains(account(request))) {
            return fail("050102", "指纹支付未开通");
        }
        return validRsa(request) && "RSA2".equals(request.optString("encryptType"))
                ? ok(new JSONObject()) : fail("050101", "指纹信息有误");
    }

    private JSONObject mainConfig(JSONObject request) throws JSONException {
        // a risk check asks the harder liveness
        String level = "risk".equals(request.optString("faceDetectBizType")) ? "HARD" : "NORMAL";
        JSONObject json = new JSONObject()
                .put("suggestChannel", suggestChannel)
                .put("livenessSeq", "blink,nod")
                .put("livenessLevel", level)
                .put("hackThreshold", "0.95")
                .put("detectTimeout", "10")
                .put("checkType", "1")
                .put("faceDegrade", faceDegrade);
        if (agreementTitle != null) {
            json.put("agreementInfo", new JSONObject().put("agreementTitle", agreementTitle)
                    .put("agreementAddress", agreementAddress).put("defaultChooseAgreement", false));
        }
        return ok(json);
    }

    private JSONObject validateLiveness(JSONObject request) throws JSONException {
        JSONObject info = request.optJSONObject("livenessInfo");
        if (info == null || info.optString("livenessEncodeFile").isEmpty() || request.optString("signature").isEmpty()) {
            return fail("090083", "活体数据有误");
        }
        return ok(new JSONObject().put("livenessId", "L" + Math.abs(info.optString("livenessEncodeFile").hashCode())));
    }

    private synchronized JSONObject uploadIdentity(JSONObject request, String host) throws JSONException {
        if (trueName.isEmpty() && request.optString("trueName").isEmpty()) {
            return fail("FC0104", "未实名");
        }
        String orderNo = "WB" + (++orderSeq);
        faceOrders.put(orderNo, request.optString("faceDetectBizType"));
        String nonce = Long.toHexString(System.nanoTime());
        return ok(new JSONObject().put("orderNo", orderNo).put("faceId", "F" + orderNo).put("appId", "wallet")
                .put("nonce", nonce).put("userId", request.optString("uuid", "user")).put("license", "lic-" + orderNo)
                .put("sign", EpayServerStandIn.md5(orderNo + nonce)).put("channel", suggestChannel)
                .put("faceUrl", "http://" + host + "/face/h5?orderNo=" + orderNo));
    }

    /** An RSA-2048 cipher text (256 bytes) in the fingerprint item. */
    private static boolean validRsa(JSONObject request) {
        JSONObject item = request.optJSONObject("fingerprintValidItem");
        try {
            return item != null && Base64.getDecoder().decode(item.optString("validContent")).length == 256;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String account(JSONObject request) {
        String account = request.optString("accountId");
        return account.isEmpty() ? "default" : account;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return data.put("operationResp", "000000").put("detailMsg", "成功");
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("operationResp", code).put("detailMsg", msg);
    }
}
