package com.netease.mpay.pay.fragment3.data;

import com.netease.mpay.server.response.OrderInit;

/** One row of checkstand 3's channel list. */
public class ChannelItem {
    public final String id;

    public ChannelItem(OrderInit.PayChannel channel) {
        this.id = channel.id;
    }

    @Override
    public String toString() {
        return "ChannelItem{" + id + "}";
    }
}
