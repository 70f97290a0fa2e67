package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.ChannelConfig;
import com.netease.mpay.server.response.OrderInit;

/**
 * What a channel page is started with: the order and the channel to pay it through.
 */
public class PayIntent extends PayIntentBase {
    static final String KEY_ORDER_ID = "mpay__pay_intent_order_id";
    static final String KEY_CHANNEL = "mpay__pay_intent_channel";

    public final String orderId;
    public final OrderInit.PayChannel channel;
    /** The channel page's settings. */
    public final ChannelConfig channelConfig;
    /** The order's result is checked with the realname confirmation too (from the checkstand). */
    public boolean needConfirmation;

    public PayIntent(CommonData data, String uid, String orderId, OrderInit.PayChannel channel, boolean hasResultPage) {
        super(data, uid, hasResultPage);
        this.orderId = orderId;
        this.channel = channel;
        this.channelConfig = channel == null ? null : channel.config;
    }

    public PayIntent(Intent intent) {
        super(intent);
        this.orderId = intent.getStringExtra(KEY_ORDER_ID);
        this.channel = OrderInit.PayChannel.fromJson(intent.getStringExtra(KEY_CHANNEL));
        this.channelConfig = channel == null ? null : channel.config;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putString(KEY_CHANNEL, channel == null ? null : channel.toJson());
    }
}
