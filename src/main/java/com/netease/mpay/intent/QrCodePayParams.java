package com.netease.mpay.intent;

import android.content.Intent;

/**
 * What the QR code pay page is started with: the channel page's order and channel, the pay type
 * the code is made for, and the source (the channel the code is scanned with).
 */
public class QrCodePayParams extends PayIntent {
    static final String KEY_PAY_CHANNEL = "mpay__qr_pay_channel";

    /** The pay type the code is made for (0: the channel's own). */
    public final int payChannel;
    /** The channel the code is scanned with. */
    public final String source;

    public QrCodePayParams(Intent intent) {
        super(intent);
        this.payChannel = intent.getIntExtra(KEY_PAY_CHANNEL, 0);
        this.source = channel == null ? null : channel.id;
    }
}
