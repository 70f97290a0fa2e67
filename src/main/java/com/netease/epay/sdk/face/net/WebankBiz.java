/*
 * Both calls take the caller's params as a base, add their face fields to the object
 * LogicUtil.cloneJsonObject returns for it, and post that body through HttpClient with the given
 * activity and callback. The upload opens the face order described by UploadIndifityResp. The
 * result query sends an orderNo and a uuid to webank_face_result.data to read that order's
 * outcome.
 */
package com.netease.epay.sdk.face.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.model.UploadIndifityResp;

import org.json.JSONObject;

/**
 * The server side of the Tencent (and H5) face check: the identity upload that opens a face order,
 * and the query of that order's result.
 */
public class WebankBiz {

    public static void uploadIdentity(FragmentActivity activity, JSONObject params, String faceDetectBizType,
                                      String orderId, NetCallback<UploadIndifityResp> callback) {
        // The face fields go into the returned object rather than into params. A key of the same
        // name already present there is replaced.
        JSONObject body = LogicUtil.cloneJsonObject(params);
        LogicUtil.jsonPut(body, "faceDetectBizType", faceDetectBizType);
        LogicUtil.jsonPut(body, "orderId", orderId);
        HttpClient.startRequest("webank_upload_identity.data", body, false, activity, callback);
    }

    public static void fetchFaceResult(FragmentActivity activity, JSONObject params, String faceDetectBizType,
                                       String uuid, String orderNo, NetCallback<FetchFaceResultResp> callback) {
        JSONObject body = LogicUtil.cloneJsonObject(params);
        LogicUtil.jsonPut(body, "faceDetectBizType", faceDetectBizType);
        LogicUtil.jsonPut(body, "uuid", uuid);
        LogicUtil.jsonPut(body, "orderNo", orderNo);
        HttpClient.startRequest("webank_face_result.data", body, false, activity, callback);
    }
}
