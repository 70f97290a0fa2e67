package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.OrderInit;

/**
 * What a channel page is started with: the order and the channel to pay it through.
 */
public class PayIntent extends PayIntentBase {
    static final String KEY_ORDER_ID = "mpay__pay_intent_order_id";
    static final String KEY_CHANNEL = "mpay__pay_intent_channel";

    public final String orderId;
    public final OrderInit.PayChannel channel;

    public PayIntent(CommonData data, String uid, String orderId, OrderInit.PayChannel channel, boolean hasResultPage) {
        super(data, uid, hasResultPage);
        this.orderId = orderId;
        this.channel = channel;
    }

    public PayIntent(Intent intent) {
        super(intent);
        this.orderId = intent.getStringExtra(KEY_ORDER_ID);
        this.channel = OrderInit.PayChannel.fromJson(intent.getStringExtra(KEY_CHANNEL));
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putString(KEY_CHANNEL, channel == null ? null : channel.toJson());
    }
}
