package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * The QR code pay page's prepared code: the order and, where they loaded, the code's image and
 * the order's icon.
 */
public class QrCodePayResp {
    public final QrCodeInfo qrInfo;
    public Bitmap qrCodeImage;
    public Bitmap qrCodeIcon;

    public QrCodePayResp(QrCodeInfo qrInfo) {
        this.qrInfo = qrInfo;
    }
}
