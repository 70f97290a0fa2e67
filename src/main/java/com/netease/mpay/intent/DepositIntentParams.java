package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.netease.mpay.server.response.DepositOrderResp;

/**
 * What the deposit checkstand is started with: the deposit order (with its channels), its amount,
 * and the e-card price the deposit is for, if any.
 */
public class DepositIntentParams extends PayIntentBase {
    private static final Gson GSON = new Gson();
    private static final String KEY_ECARD_NO = "mpay__deposit_ecard_no";
    private static final String KEY_AMOUNT = "mpay__deposit_amount";
    private static final String KEY_ORDER = "mpay__deposit_order";

    public final String ecardNo;
    public final String amount;
    public final DepositOrderResp orderResp;

    public DepositIntentParams(PayIntentBase base, String uid, String ecardNo, String amount, DepositOrderResp orderResp) {
        // Not the game's pay: the deposit amount page takes its results (and no deposit nests).
        super(base.getCommonData(), uid, true);
        this.ecardNo = ecardNo;
        this.amount = amount;
        this.orderResp = orderResp;
    }

    public DepositIntentParams(Intent intent) {
        super(intent);
        this.ecardNo = intent.getStringExtra(KEY_ECARD_NO);
        this.amount = intent.getStringExtra(KEY_AMOUNT);
        String order = intent.getStringExtra(KEY_ORDER);
        this.orderResp = order == null ? null : GSON.fromJson(order, DepositOrderResp.class);
    }

    /** What the channel list is for (its pay type). */
    public String getPayParams() {
        return getGameId();
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        bundle.putString(KEY_ECARD_NO, ecardNo);
        bundle.putString(KEY_AMOUNT, amount);
        bundle.putString(KEY_ORDER, orderResp == null ? null : GSON.toJson(orderResp));
    }
}
