/*
 * Fetches the list of apps for a widget size from the server and keeps it, with per-widget
 * settings, in one private SharedPreferences file. getAppList builds a request from the stored
 * SDK, device and auth settings. It falls back to getCachedAppList when the call fails and
 * refreshes the cache through cacheAppList on success. setAppWidgetConfig links a widget id to its
 * settings and an app id to its widget ids, and getAppWidgetConfig and getAppWidgetIds read these
 * back.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AppUtil {
    /**
     * One preference file holds three kinds of keys: a size string for a cached app list, a widget
     * id as text for that widget's settings, and an app id for the JSON array of widget ids
     * showing that app.
     */
    private static final String APP_CACHE = "[widget_sdk]app_cache";

    private static final String LIST_PATH = "/widget/list";

    /**
     * Returns an empty array, not the cache, when any of the three settings sources is missing or
     * empty, so nothing is sent until all of them exist.
     */
    public static JSONArray getAppList(Context context, String size) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            return new JSONArray();
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            return new JSONArray();
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"));
        if (authConfig == null || authConfig.isEmpty()) {
            return new JSONArray();
        }
        JSONObject postData = new JSONObject();
        // Merging in this order lets device and then auth values replace same-named keys from the
        // SDK settings; the fields put after them override all three.
        postData.putAll(config);
        postData.putAll(deviceConfig);
        postData.putAll(authConfig);
        postData.put("size", size);
        postData.put("language", LangUtil.getLang(context));
        postData.put("uuid", UuidUtil.getUuid(context));
        // Battery level and charging status are read only on API 26 and later; older devices send
        // the request without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            postData.put("batteryLevel", batteryLevel);
            postData.put("batteryState", batteryState);
        }
        postData.put("sdkVersion", 1);
        JSONObject responseJson = HttpUtil.sendPostAsync(config.getString("domain") + LIST_PATH, postData.toJSONString(), null);
        if (responseJson == null || !responseJson.containsKey("statusCode") || responseJson.getIntValue("statusCode") != 200) {  // 接口调用错误，直接返回缓存
            Log.i("[widget_sdk]", "get app list error :" + JSONObject.toJSONString(responseJson));
            return getCachedAppList(context, size);
        }
        JSONArray appList = responseJson.getJSONArray("data");
        // A successful reply replaces the cached list for this size, so the next failed call
        // returns this list.
        cacheAppList(context, size, appList);
        return appList;
    }

    public static void cacheAppList(Context context, String size, JSONArray appList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(size, appList.toJSONString());
        editor.apply();
    }

    public static JSONArray getCachedAppList(Context context, String size) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        return JSONObject.parseArray(sharedPreferences.getString(size, "[]"));
    }

    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(String.valueOf(appWidgetId), config.toJSONString());
        String appId = config.getString("appId");
        // Both writes go through one editor and a single apply, so the widget's settings and the
        // app's id list are stored together; a widget id already in the list is not added again,
        // so repeated calls for one widget keep a single entry.
        JSONArray appWidgetIds = JSONObject.parseArray(sharedPreferences.getString(appId, "[]"));
        if (!appWidgetIds.contains(appWidgetId)) {
            appWidgetIds.add(appWidgetId);
            editor.putString(appId, appWidgetIds.toJSONString());
        }
        editor.apply();
    }

    public static JSONObject getAppWidgetConfig(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        return JSONObject.parseObject(sharedPreferences.getString(String.valueOf(appWidgetId), "{}"));
    }

    public static JSONArray getAppWidgetIds(Context context, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        return JSONObject.parseArray(sharedPreferences.getString(String.valueOf(appId), "[]"));
    }
}
