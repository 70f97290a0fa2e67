package com.netease.epay.sdk.face.model;

/**
 * validate_liveness_info_v2.data: the id of the accepted liveness.
 */
public class FaceValidateResp {
    public String livenessId;
}
