package com.netease.mpay.server.response;

/**
 * The image of the QR code a channel is paid through.
 */
public class AlipayQrResponse {
    public String url;
}
