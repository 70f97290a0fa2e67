package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A QR code order the pay server prepared: its id, the app that scans it and the order's icon.
 */
public class QrCodeInfo {
    public String orderId;
    public String scanAppName;
    public String iconUrl;

    public static QrCodeInfo read(JSONObject json) {
        QrCodeInfo info = new QrCodeInfo();
        info.orderId = json.optString("order_id", null);
        info.scanAppName = json.optString("scan_app_name", null);
        info.iconUrl = json.optString("icon_url", null);
        return info;
    }
}
