package com.netease.mpay.server.response;

/**
 * A channel's own order for an mpay order: whether it was made, its number, its price as shown.
 */
public class ChannelOrderResponse {
    public boolean success;
    public String channelOrderNo;
    public String message;
    public String priceText;

    public boolean isSuccess() {
        return success;
    }
}
