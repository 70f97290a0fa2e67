package com.netease.epay.sdk.face.model;

/**
 * The result of a face order.
 */
public class FetchFaceResultResp {
    public String orderNo;
}
