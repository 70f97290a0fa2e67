/*
 * Reads and writes single values in one private preferences file shared by the whole kit. Each
 * call looks the file up through the given context. Writes use apply, so the new value can be read
 * at once while the disk write happens in the background.
 */
package netease.permission.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The UI kit's preferences: skin colours, skin md5 and path, ids and the permission flags.
 */
public class SPUtils {
    private static final String FILE_NAME = "netease_uikit_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns defaultValue when the key was never stored.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }
}
