/*
 * Carries the deposit amount page's launch data on top of PayIntentBase's: the order id, source,
 * scene, order price as text and an optional balance. Both code-side constructors end in the first
 * one, which never asks for a result page. The second copies the game data and uid from another
 * pay intent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * What the deposit amount page is started with: the order it tops up for (source 1: a payment),
 * the scene, the order's price and the balance when the starter knows it.
 */
public class DepositAmountParams extends PayIntentBase {
    private static final String KEY_ORDER_ID = "mpay__deposit_order_id";
    private static final String KEY_SOURCE = "mpay__deposit_source";
    private static final String KEY_SCENE = "mpay__deposit_scene";
    private static final String KEY_ORDER_PRICE = "mpay__deposit_order_price";
    private static final String KEY_BALANCE = "mpay__deposit_balance";

    public final String orderId;
    public final int source;
    public final String scene;
    public final String orderPrice;
    /**
     * Null means the balance is unknown, and the round trip keeps it distinct from 0.
     */
    public final Integer balance;

    public DepositAmountParams(CommonData data, String uid, String orderId, int source, String scene, String orderPrice, Integer balance) {
        super(data, uid, false);
        this.orderId = orderId;
        this.source = source;
        this.scene = scene;
        this.orderPrice = orderPrice;
        this.balance = balance;
    }

    public DepositAmountParams(PayIntentBase base, String orderId, int source, String scene, String orderPrice, Integer balance) {
        this(base.getCommonData(), base.uid, orderId, source, scene, orderPrice, balance);
    }

    public DepositAmountParams(Intent intent) {
        super(intent);
        this.orderId = intent.getStringExtra(KEY_ORDER_ID);
        // An intent with no source extra reads as source 0.
        this.source = intent.getIntExtra(KEY_SOURCE, 0);
        this.scene = intent.getStringExtra(KEY_SCENE);
        this.orderPrice = intent.getStringExtra(KEY_ORDER_PRICE);
        // The balance is present only when writeToBundle put it there, so a null balance comes
        // back null and a balance of 0 comes back 0.
        this.balance = intent.hasExtra(KEY_BALANCE) ? intent.getIntExtra(KEY_BALANCE, 0) : null;
    }

    /**
     * Returns this object itself, typed as its base.
     */
    public PayIntentBase getCommonParams() {
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putInt(KEY_SOURCE, source);
        bundle.putString(KEY_SCENE, scene);
        bundle.putString(KEY_ORDER_PRICE, orderPrice);
        if (balance != null) {
            bundle.putInt(KEY_BALANCE, balance);
        }
    }
}
