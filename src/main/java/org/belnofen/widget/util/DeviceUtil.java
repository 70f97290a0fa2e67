/*
 * Builds the device description, a new JSON object on each call holding platform, API level,
 * brand, model and the app's package name.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class DeviceUtil {

    /**
     * The device fields sent with every widget request.
     */
    public static JSONObject getDeviceConfig(Context context) {
        JSONObject device = new JSONObject();
        device.put("platform", "android");
        // The API level number as text, e.g. "33", not the release name.
        device.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("packageName", context.getPackageName());
        return device;
    }
}
