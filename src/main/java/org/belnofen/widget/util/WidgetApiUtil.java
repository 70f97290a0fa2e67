/*
 * Stores the SDK's settings in three private SharedPreferences files and drives this package's
 * home-screen widgets through AppWidgetManager. Configuration enters through setConfig, either
 * directly or through setUp, setLogin and setEnv, which merge only the keys they set, and
 * getConfig reads it back as one JSON object. Each refresh resolves a Provider subclass by class
 * name, creates a fresh instance by reflection and passes it the matching widget ids. Pin requests
 * go through addWidget2Desktop, and addWidget2DesktopWithRes reports their outcome by polling the
 * widget count on the main thread. Added-state flags are empty-string entries whose keys are built
 * from appId, configKey and configOption.
 */
package org.belnofen.widget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.belnofen.widget.callback.AddWidgetCallback;
import org.belnofen.widget.provider.Provider;

/**
 * 封装好的统一API
 */
public class WidgetApiUtil {

    /**
     * Preference-file names; renaming any of them makes values already saved on a device
     * unreachable.
     */
    public static final String CONFIG_CACHE = "[widget_sdk]config_cache";
    public static final String CALLBACK_CACHE = "[widget_sdk]config_callback";
    public static final String WIDGET_ADDED_CACHE = "[widget_sdk]widget_added_cache";

    /**
     * Keys inside CONFIG_CACHE; the JSON overload of setConfig may also store any other key its
     * input carries.
     */
    private static final String DOMAIN = "domain";
    private static final String ENV = "env";
    private static final String GAME_ID = "gameId";
    private static final String SERVER = "server";
    private static final String ROLE_ID = "roleId";
    private static final String EXTRA = "extra";
    private static final String SDK_VERSION = "sdkVersion";
    private static final String ON_CLICK_CLASS = "onClickClass";

    /**
     * Every key is written, so a null argument clears that key, because putString with null
     * removes it. ScreenUtil.updateScale runs after the edits are queued with apply.
     */
    public static void setConfig(Context context, String domain, String env, String gameId, String server, String roleId, String extra, String sdkVersion) {
        SharedPreferences appConfig = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString(DOMAIN, domain);
        editor.putString(ENV, env);
        editor.putString(GAME_ID, gameId);
        editor.putString(SERVER, server);
        editor.putString(ROLE_ID, roleId);
        editor.putString(EXTRA, extra);
        editor.putString(SDK_VERSION, sdkVersion);
        editor.apply();
        ScreenUtil.updateScale(context);
    }

    /**
     * Merges rather than replaces: only keys present in the JSON are overwritten, and all others
     * stay. Values are stored as strings, so {"gameId":12} is saved as "12". Null or empty input
     * returns before storage is touched or the scale is updated, and malformed JSON makes
     * parseObject throw to the caller.
     */
    public static void setConfig(Context context, String configJson) {
        if (configJson == null || configJson.isEmpty()) {
            return;
        }
        JSONObject jsonObject = JSONObject.parseObject(configJson);
        SharedPreferences appConfig = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        for (String key : jsonObject.keySet()) {
            editor.putString(key, jsonObject.getString(key));
        }
        editor.apply();
        ScreenUtil.updateScale(context);
    }

    /**
     * Serialises the getAll map and parses it again to get a JSONObject; an empty preference file
     * yields an empty object.
     */
    public static JSONObject getConfig(Context context) {
        SharedPreferences appConfig = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        return JSONObject.parseObject(JSONObject.toJSONString(appConfig.getAll()));
    }

    public static void setOnWidgetClickCallback(Context context, String onWidgetClickClass) {
        SharedPreferences appConfig = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString(ON_CLICK_CLASS, onWidgetClickClass);
        editor.apply();
    }

    /**
     * Returns "" when no click class has been stored.
     */
    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences appConfig = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        return appConfig.getString(ON_CLICK_CLASS, "");
    }

    /**
     * Takes the provider class from the first id only and passes every id to that one provider's
     * update. An unknown id (getAppWidgetInfo gives null) or a class that is not a Provider
     * (asSubclass throws) ends in the catch, which only logs.
     */
    public static void updateWidgetByAppId(Context context, String appId) {
        try {
            JSONArray appWidgetIds = AppUtil.getAppWidgetIds(context, appId);
            if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                Log.e("[widget_sdk]", "appId:" + appId + " appWidgetIds is empty");
                return;
            }
            // Provider.update takes an int array, so the JSON integers are copied across one by
            // one.
            int[] ints = new int[appWidgetIds.size()];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = appWidgetIds.getInteger(i);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds.getInteger(0));
            Class<?> appWidgetProviderClass = Class.forName(appWidgetInfo.provider.getClassName()).asSubclass(Provider.class);
            // newInstance needs a public no-argument constructor, and each call builds a new
            // provider, so no field state carries over between updates.
            Provider provider = (Provider) appWidgetProviderClass.newInstance();
            provider.update(context, appWidgetManager, ints);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appId failed :" + e.getMessage());
        }
    }

    /**
     * Same reflective path as updateWidgetByAppId, but for a single widget id.
     */
    public static void updateWidgetByWidgetId(Context context, int appWidgetId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            Class<?> appWidgetProviderClass = Class.forName(appWidgetInfo.provider.getClassName()).asSubclass(Provider.class);
            Provider provider = (Provider) appWidgetProviderClass.newInstance();
            int[] ints = new int[]{appWidgetId};
            provider.update(context, appWidgetManager, ints);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appWidgetId failed :" + e.getMessage());
        }
    }

    public static void updateWidgetByProviderClass(Context context, Class<? extends Provider> clazz) {
        try {
            Provider provider = clazz.newInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // If none of this provider's widgets are placed, the array is empty and update is
            // still called with it.
            int[] ints = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            provider.update(context, appWidgetManager, ints);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by class failed :" + e.getMessage());
        }
    }

    /**
     * Each provider is updated inside its own try, so one failing provider does not stop the rest.
     * Below Android 12, getWidgetInfo returns an empty object and nothing is updated.
     */
    public static void updateAll(Context context) {
        JSONObject widgetInfo = getWidgetInfo(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String key : widgetInfo.keySet()) {
            try {
                JSONObject item = widgetInfo.getJSONObject(key);
                String name = item.getString("providerClassName");
                // The cast works because getWidgetInfo puts the int array itself into the
                // JSONObject; an entry parsed back from JSON text would hold a JSONArray, and this
                // cast would fail.
                int[] widgetIds = (int[]) item.get("widgetIds");
                Class<? extends Provider> providerClass = Class.forName(name).asSubclass(Provider.class);
                Provider provider = providerClass.newInstance();
                provider.update(context, appWidgetManager, widgetIds);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "update widget all failed:" + LogUtil.errorMsg(e));
            }
        }
    }


    /**
     * Result is keyed by provider class name, each value holding providerClassName and widgetIds.
     * Providers with no placed widget are left out, and below Android 12 (S) the object stays
     * empty.
     */
    public static JSONObject getWidgetInfo(Context context) {
        JSONObject result = new JSONObject();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        //AppWidgetProviderInfo 对应一个 Provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo appWidgetProviderInfo : providers) {
                ActivityInfo activityInfo = appWidgetProviderInfo.getActivityInfo();
                try {
                    Class<?> forName = Class.forName(activityInfo.name);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, forName));
                    if (appWidgetIds.length > 0) {
                        JSONObject item = new JSONObject();
                        item.put("providerClassName", activityInfo.name);
                        item.put("widgetIds", appWidgetIds);
                        result.put(activityInfo.name, item);
                    }
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "getWidgetInfo failed:" + LogUtil.errorMsg(e));
                }
            }
        }
        return result;
    }

    //第一个参数上下文，第二个参数类名
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> clazz) {
        // requestPinAppWidget exists from Android 8 (O). True only means the request reached the
        // launcher, not that the user placed the widget; older systems and launchers without pin
        // support get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName myProvider = new ComponentName(context, clazz);
            if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                PendingIntent successCallback = null;
                return mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
            }
        }
        return false;
    }

    //最低android12才支持,第一个参数上下文，第二个参数appId，第三个参数大小
    public static boolean addWidget2Desktop(Context context, String appId, String appWidgetSize) {
        // Searches this package's providers in two passes. The first looks for metadata appId
        // equal to "widget_" plus appId, so appId "123" matches "widget_123". Only if none matches
        // does the second look for a generic provider with metadata appId exactly "widget_" and
        // the requested size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
                //1.找到精确匹配的一个widget
                for (AppWidgetProviderInfo appWidgetProviderInfo : providers) {
                    ActivityInfo activityInfo = appWidgetProviderInfo.getActivityInfo();
                    String currAppId = activityInfo.metaData.getString("appId");
                    if (("widget_" + appId).equals(currAppId)) {
                        try {
                            Class<?> forName = Class.forName(activityInfo.name);
                            ComponentName provider = new ComponentName(context, forName);
                            // The first exact match wins; if reflection fails, the method returns
                            // false without trying later providers.
                            return appWidgetManager.requestPinAppWidget(provider, null, null);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
                //2.匹配了appId失败，就创建动态widget，注意这个创建需要传入appId数据，因为不同appId可能大小相同，但是展示不同（只针对android12以后）
                for (AppWidgetProviderInfo appWidgetProviderInfo : providers) {
                    ActivityInfo activityInfo = appWidgetProviderInfo.getActivityInfo();
                    String currAppId = activityInfo.metaData.getString("appId");
                    String size = activityInfo.metaData.getString("size");
                    // Sizes are compared as the exact strings found in the manifest metadata.
                    if (appWidgetSize.equals(size) && ("widget_").equals(currAppId)) {
                        try {
                            Class<?> forName = Class.forName(activityInfo.name);
                            ComponentName provider = new ComponentName(context, forName);
                            // Explicit update broadcast to the chosen provider, sent once the
                            // widget is placed, so the generic provider learns which appId to
                            // show; the system adds the new widget id to this callback.
                            Intent intent = new Intent(context, forName);
                            intent.putExtra("appId", appId);
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per
                            // provider, so a later request replaces the appId extra of an earlier
                            // pending one.
                            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            return appWidgetManager.requestPinAppWidget(provider, null, successCallback);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disabling the receiver component removes the provider from the package's usable widgets;
     * DONT_KILL_APP keeps the process alive.
     */
    public static void banWidget(Context context, Class<?> clazz) {
        //禁用这个androidManifest组件
        ComponentName receiver = new ComponentName(context, clazz);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Reverses banWidget by re-enabling the same receiver component.
     */
    public static void allowWidget(Context context, Class<?> clazz) {
        //开启这个androidManifest组件
        ComponentName receiver = new ComponentName(context, clazz);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Thin pass-through to AppUtil.
     */
    public static JSONArray getAppList(Context context, String appId) {
        return AppUtil.getAppList(context, appId);
    }

    // appWidgetId-部件的唯一标识符，config-设置内容
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config) {
        // Thin pass-through to AppUtil.
        AppUtil.setAppWidgetConfig(context, appWidgetId, config);
    }

    /**
     * Thin pass-through to DeviceUtil.
     */
    public static JSONObject getDeviceConfig(Context context) {
        return DeviceUtil.getDeviceConfig(context);
    }

    /**
     * Only key presence matters, since stored values are empty strings. With appId "7" and
     * configKey "theme" the key checked is "7_theme"; with an empty appId it is just "theme".
     */
    public static boolean isWidgetAdded(Context context, String appId, String configKey) {
        SharedPreferences sp = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        if (appId == null || appId.isEmpty()) {
            return all.containsKey(configKey);
        } else {
            String key = appId + "_" + configKey;
            return all.containsKey(key);
        }
    }

    /**
     * Checks the option-level flag, e.g. appId "7", configKey "theme", configOption "dark" checks
     * "7_theme_dark".
     */
    public static boolean isWidgetAddedWithAppId(Context context, String appId, String configKey, String configOption) {
        SharedPreferences sp = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        String key;
        if (appId == null || appId.isEmpty()) {
            key = configKey;
        } else {
            key = appId + "_" + configKey;
        }
        return all.containsKey(key + "_" + configOption);
    }

    /**
     * Writes both the key-level and the option-level flag, so isWidgetAdded and
     * isWidgetAddedWithAppId both see the entry. A null configOption gives a key ending in "_null"
     * through string concatenation.
     */
    public static void updateWidgetAdded(Context context, String appId, String configKey, String configOption) {
        if (null == configKey || configKey.isEmpty()) {
            return;
        }
        if (appId != null && !appId.isEmpty()) {
            configKey = appId + "_" + configKey;
        }
        SharedPreferences appConfig = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString(configKey, "");
        editor.putString(configKey + "_" + configOption, "");
        editor.apply();
    }

    //-------------------------简化公开的API----------------------------------------------------------
    public static void setUp(Context context, String domain, String gameId) {
        // Goes through the JSON overload of setConfig, so only domain and gameId are merged and
        // login and env values stay.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DOMAIN, domain);
        jsonObject.put(GAME_ID, gameId);
        setConfig(context, jsonObject.toString());
    }

    /**
     * Nulls become "", so a logout-style call with nulls overwrites the previous login values with
     * empty strings.
     */
    public static void setLogin(Context context, String server, String roleId, String extra) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SERVER, server == null ? "" : server);
        jsonObject.put(ROLE_ID, roleId == null ? "" : roleId);
        jsonObject.put(EXTRA, extra == null ? "" : extra);
        setConfig(context, jsonObject.toString());
    }

    /**
     * Merges only env, leaving the other stored keys as they are.
     */
    public static void setEnv(Context context, String env) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ENV, env);
        setConfig(context, jsonObject.toString());
    }

    /**
     * Alias of updateAll.
     */
    public static void refresh(Context context) {
        updateAll(context);
    }

    public static boolean isAdded(Context context, String appId, String configKey) {
        // Alias of isWidgetAdded.
        return isWidgetAdded(context, appId, configKey);
    }

    public static boolean isAddedWithAppId(Context context, String appId, String configKey, String configOption) {
        // Alias of isWidgetAddedWithAppId.
        return isWidgetAddedWithAppId(context, appId, configKey, configOption);
    }

    /**
     * addWidget2Desktop, then the outcome through the callback on the main thread: onSuccess (code 0) as soon as
     * one more widget of this app stands on the desktop, onFail with code 1 when the request could not be made and
     * code 2 when nothing was placed within timeout ms.
     */
    public static void addWidget2DesktopWithRes(final Context context, final String appId, final String size, final long timeout, final AddWidgetCallback callback) {
        // The baseline counts every placed widget of this package, so any rise in that total,
        // whatever caused it, is reported as success.
        final int before = countWidgets(context);
        // This failure callback runs on the calling thread, while the later results run on the
        // main thread.
        if (!addWidget2Desktop(context, appId, size)) {
            callback.onFail(context, appId, size, 1, "add widget not supported");
            return;
        }
        // First check runs at once and then every 200 ms. With timeout 1000, checks fall near 0,
        // 200 and so on up to 1000 ms, and the first check with at least 1000 ms elapsed fails. A
        // timeout of 0 fails on the first check unless the count has already risen. uptimeMillis
        // does not advance during deep sleep.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countWidgets(context) > before) {
                    callback.onSuccess(context, appId, size, 0, "success");
                } else if (SystemClock.uptimeMillis() - start >= timeout) {
                    callback.onFail(context, appId, size, 2, "timeout");
                } else {
                    // Reposts the same Runnable, which keeps the context and callback referenced
                    // until it reports success or timeout.
                    handler.postDelayed(this, 200);
                }
            }
        });
    }

    /**
     * Sums placed widget ids over all providers of this package; below Android 8 it returns 0.
     */
    private static int countWidgets(Context context) {
        int count = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null)) {
                count += appWidgetManager.getAppWidgetIds(info.provider).length;
            }
        }
        return count;
    }

    /**
     * MIUI asks the user before an app may put anything on the desktop (app op 10017); other systems have no such
     * permission, so it counts as granted there.
     */
    public static boolean isShortcutPermissionGranted(Context context) {
        // Every manufacturer other than the one checked counts as granted without a lookup.
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // This op-code overload is not public API, so it is called through reflection; a
            // missing method or any other error goes to the catch and gives false.
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(appOps, 10017, Process.myUid(), context.getPackageName());
            // Anything other than an Integer equal to MODE_ALLOWED, including ignored or default
            // modes, counts as not granted.
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "check shortcut permission failed:" + LogUtil.errorMsg(e));
            return false;
        }
    }

    /**
     * Opens MIUI's permission page of this app, or the app's system settings where that page does not exist.
     */
    public static void gotoMiuiShortcutPermissionPage(Context context) {
        // NEW_TASK is needed because the context may not be an Activity.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the app's system details page; if that activity is also missing, the
            // exception reaches the caller.
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }

}
