/*
 * Fetches a widget's rendered view and reports clicks on it to the server, keeping the last good
 * view and its design id per widget in a private preference file. getView and click both merge the
 * stored SDK, device and auth settings, the widget's app id and any saved extra parameters into
 * one POST body. The app id either comes from the caller or is read back from the widget settings
 * kept by AppUtil. A failed view request falls back to the cached view, and a successful online
 * one refreshes both caches; the cached design id is then sent with later view and click requests.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ViewUtil {

    public static final String VIEW_PATH = "/widget/view";

    private static final String VIEW_CACHE = "[widget_sdk]view_cache";

    /**
     * Returns an empty object when a settings source is missing. The inner getView returns null
     * when the widget has no stored app id or is offline, so callers see two different empty
     * results.
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String size) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            return new JSONObject();
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            return new JSONObject();
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"));
        if (authConfig == null || authConfig.isEmpty()) {
            return new JSONObject();
        }
        return getView(context, config, deviceConfig, authConfig, appWidgetId, appId, size);
    }

    private static JSONObject getView(Context context, JSONObject config, JSONObject deviceConfig, JSONObject authConfig, int appWidgetId, String appId, String size) {
        JSONObject postData = new JSONObject();
        postData.putAll(config);
        postData.putAll(deviceConfig);
        postData.putAll(authConfig);
        // Without an app id the widget must have been set up before. Its stored settings supply
        // the app id and an optional extra field, a JSON string whose keys are merged into the
        // body and may replace settings values such as server or roleId.
        if (appId == null || appId.isEmpty()) {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return null;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return null;
            }
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    postData.putAll(extra);
                }
            }
        } else {
            // A caller-supplied app id replaces the widget's stored settings with an object
            // holding only that app id, so a previously saved extra is dropped for later calls.
            JSONObject appWidgetConfig = new JSONObject();
            appWidgetConfig.put("appId", appId);
            AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
        }
        postData.put("appId", appId);
        // -1 means no design id has been cached for this widget, so the field is left out.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            postData.put("designId", designId);
        }
        if (!postData.containsKey("server")) {  // 已带有server等参数时保留原值
            postData.put("server", "");
        }
        if (!postData.containsKey("roleId")) {
            postData.put("roleId", "");
        }
        postData.put("size", size);
        postData.put("mode", "view");
        postData.put("language", LangUtil.getLang(context));
        postData.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            postData.put("batteryLevel", batteryLevel);
            postData.put("batteryState", batteryState);
        }
        String url = config.getString("domain") + VIEW_PATH;
        postData.put("sdkVersion", 1);
        // This report of an added widget uses server and roleId from the SDK settings, not the
        // values an extra may have put into the body.
        WidgetApiUtil.updateWidgetAdded(context, config.getString("server"), config.getString("roleId"), appId);
        // Unlike getAppList and click, the view request goes through HttpUtil.sendPost rather than
        // sendPostAsync.
        JSONObject responseJson = HttpUtil.sendPost(url, postData.toJSONString(), null);
        if (responseJson == null || !responseJson.containsKey("statusCode") || responseJson.getIntValue("statusCode") != 200) {  // 接口调用错误，直接返回缓存
            Log.i("[widget_sdk]", "get view error :" + JSONObject.toJSONString(responseJson));
            return getCachedView(context, appWidgetId);
        }
        JSONObject data = responseJson.getJSONObject("data");
        // An offline reply returns null and leaves both caches untouched, so a later failed
        // request can still fall back to the last online view.
        if (data.getBoolean("online")) {
            JSONObject view = data.getJSONObject("view");
            // Both caches share one file: the view is stored under the widget id and the design id
            // under that id with a _designId suffix, for example 42 and 42_designId.
            cacheDesignId(context, appWidgetId, data.getLong("designId"));
            cacheView(context, appWidgetId, view);
            return view;
        }
        Log.i("[widget_sdk]", "offline: " + appWidgetId);
        return null;
    }

    public static void cacheView(Context context, int appWidgetId, JSONObject view) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(String.valueOf(appWidgetId), view.toJSONString());
        editor.apply();
    }

    public static JSONObject getCachedView(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // With nothing cached, the default "{}" yields an empty object, not null.
        return JSONObject.parseObject(sharedPreferences.getString(String.valueOf(appWidgetId), "{}"));
    }

    private static void cacheDesignId(Context context, int appWidgetId, Long designId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(appWidgetId + "_designId", designId);
        editor.apply();
    }

    public static Long getCachedDesignId(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // Returns -1 when no design id was stored, which both request builders treat as absent.
        return sharedPreferences.getLong(appWidgetId + "_designId", -1l);
    }

    private static final String CLICK_PATH = "/widget/click";

    /**
     * Reports a click on the data item named by dataKey. It returns quietly when any settings,
     * widget config or app id is missing, and it only logs the server's answer without caching
     * anything.
     */
    public static void click(Context context, int appWidgetId, String appId, String dataKey) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            return;
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"));
        if (authConfig == null || authConfig.isEmpty()) {
            return;
        }
        JSONObject postData = new JSONObject();
        postData.putAll(config);
        postData.putAll(deviceConfig);
        postData.putAll(authConfig);
        // Unlike getView, a caller-supplied app id is used for this request only and is not saved
        // as the widget's settings.
        if (appId == null || appId.isEmpty()) {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    postData.putAll(extra);
                }
            }
        }
        postData.put("appId", appId);
        if (!postData.containsKey("server")) {  // 已带有server等参数时保留原值
            postData.put("server", "");
        }
        if (!postData.containsKey("roleId")) {
            postData.put("roleId", "");
        }
        postData.put("dataKey", dataKey);
        postData.put("mode", "click");
        postData.put("language", LangUtil.getLang(context));
        postData.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            postData.put("batteryLevel", batteryLevel);
            postData.put("batteryState", batteryState);
        }
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            postData.put("designId", designId);
        }
        postData.put("sdkVersion", 1);
        JSONObject responseJson = HttpUtil.sendPostAsync(config.getString("domain") + CLICK_PATH, postData.toJSONString(), null);
        if (responseJson == null || !responseJson.containsKey("statusCode") || responseJson.getIntValue("statusCode") != 200) {
            Log.i("[widget_sdk]", "click failed:" + JSONObject.toJSONString(responseJson));
            return;
        }
        Log.i("[widget_sdk]", "click success:" + JSONObject.toJSONString(responseJson));
    }

}
