package com.netease.mpay.intent;

import android.content.Intent;

/**
 * What the e-card deposit page is started with: the deposit page's parameters (the order, its
 * price, the balance), read as the e-card page needs them. The page is always reached from the
 * deposit page, so back returns there.
 */
public class EcardPayIntent extends DepositAmountParams {
    public final String needAmount;
    public final String channel = "ecard";
    public final boolean showBack = true;

    public EcardPayIntent(Intent intent) {
        super(intent);
        this.needAmount = orderPrice;
    }
}
