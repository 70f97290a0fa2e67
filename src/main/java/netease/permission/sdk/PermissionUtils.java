/*
 * Checks runtime permission state for the UI kit and turns permission strings into the words its
 * prompts show. verifyPermissions reads the results handed back after a request.
 * hasSelfPermissions asks the context for the current state. shouldShowRequestPermissionRationale
 * asks the activity whether a rationale applies. translateLanguage looks names up in a static
 * table that is filled once, when the class loads.
 */
package netease.permission.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runtime permission checks of the UI kit, and the words the prompts use for a permission.
 */
public class PermissionUtils {
    /**
     * Several permissions map to the same word, and translateLanguage relies on that to list a
     * shared group only once.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put(Manifest.permission.CAMERA, "相机");
        NAMES.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        // Read and write storage share one word, so a request for both shows a single entry.
        NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        NAMES.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
        NAMES.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置信息");
        NAMES.put(Manifest.permission.READ_PHONE_STATE, "电话");
        NAMES.put(Manifest.permission.READ_CONTACTS, "通讯录");
        NAMES.put(Manifest.permission.READ_CALENDAR, "日历");
        NAMES.put(Manifest.permission.WRITE_CALENDAR, "日历");
        NAMES.put(Manifest.permission.POST_NOTIFICATIONS, "通知");
        NAMES.put(Manifest.permission.SYSTEM_ALERT_WINDOW, "悬浮窗");
        NAMES.put(Manifest.permission.WRITE_SETTINGS, "系统设置");
    }

    /** True when every result is PERMISSION_GRANTED; an empty result is no grant. */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every permission is already granted. With no permissions passed the loop
     * never runs and the result is true, unlike verifyPermissions, which gives false for an empty
     * array.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would show a rationale for any of the permissions. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** The permissions' names for the user, each once, joined by "、"; an unknown one keeps its own name. */
    public static String translateLanguage(Context context, String[] permissions) {
        StringBuilder names = new StringBuilder();
        // A null array gives "" with no suffix, but an empty array still gives the suffix alone.
        if (permissions == null) {
            return "";
        }
        for (String permission : permissions) {
            // A permission missing from the table is shown by its raw permission string.
            String name = NAMES.containsKey(permission) ? NAMES.get(permission) : permission;
            // Skips a word already written. For example, READ_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE and CAMERA give "存储", then skip the second "存储", then add
            // "、相机", ending as "存储、相机权限".
            if (names.indexOf(name) >= 0) {
                continue;
            }
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(name);
        }
        return names.toString() + "权限";
    }
}
