package com.netease.epay.sdk.face.model;

/**
 * The face order the identity upload opens: what the Tencent SDK needs, or the H5 face page.
 */
public class UploadIndifityResp {
    public String faceId;
    public String appId;
    public String nonce;
    public String userId;
    public String sign;
    public String license;
    public String orderNo;
    public String channel;
    public String faceUrl;
}
