/*
 * Stand-in for the device fingerprint module (brick shareid): the fingerprint is built from what
 * Android tells of the device, the location given and the caller's extra parameters.
 */
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.Map;

public class DevIdWrap {
    public static JSONObject getFp(Context context, String lat, String lon, Map<String, Object> bizParams) {
        JSONObject fp = base(context, bizParams);
        try {
            fp.put("lat", lat);
            fp.put("lon", lon);
        } catch (Exception ignored) {
        }
        return fp;
    }

    public static JSONObject getFpV2(Context context, Map<String, Object> bizParams) {
        JSONObject fp = base(context, bizParams);
        try {
            fp.put("v", 2);
        } catch (Exception ignored) {
        }
        return fp;
    }

    private static JSONObject base(Context context, Map<String, Object> bizParams) {
        JSONObject fp = new JSONObject();
        try {
            fp.put("brand", Build.BRAND);
            fp.put("model", Build.MODEL);
            fp.put("sdkInt", Build.VERSION.SDK_INT);
            fp.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            fp.put("package", context.getPackageName());
            if (bizParams != null) {
                for (Map.Entry<String, Object> e : bizParams.entrySet()) {
                    fp.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception ignored) {
        }
        return fp;
    }
}
