package com.netease.mpay.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.SparseArray;

import com.netease.mpay.MpayCallbacks;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionDialogs;
import com.netease.mpay.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions a feature needs. What is granted already passes at once; the
 * rest is asked of the user, and the host activity hands the answer back through
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    private static final int REQUEST_BASE = 0x4D50;
    private static final SparseArray<Pending> PENDING = new SparseArray<>();
    private static int nextRequest = 0;

    /**
     * The permission a kind of access needs on this device.
     */
    public enum PermissionType {
        READ_IMAGES(Manifest.permission.READ_MEDIA_IMAGES),
        READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

        public final String permission;

        PermissionType(String permission) {
            this.permission = permission;
        }

        /**
         * Pictures are read with the media permission from Android 13 on, else with the storage one.
         */
        public static PermissionType get(Activity activity) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
                    ? READ_IMAGES : READ_STORAGE;
        }
    }

    /**
     * One permission asked for: why (the tips) and what a refusal means (the warning), with the
     * feature's scene and whether it is needed.
     */
    public static class PermissionItem {
        public final PermissionType type;
        public final int tipsRes;
        public final int rejectWarningRes;
        public final int scene;
        public final boolean required;

        public PermissionItem(PermissionType type, int tipsRes, int rejectWarningRes, int scene, boolean required) {
            this.type = type;
            this.tipsRes = tipsRes;
            this.rejectWarningRes = rejectWarningRes;
            this.scene = scene;
            this.required = required;
        }
    }

    private static class Pending {
        final Activity activity;
        final List<PermissionItem> items;
        final boolean showWarning;
        final MpayCallbacks.PermissionListener listener;

        Pending(Activity activity, List<PermissionItem> items, boolean showWarning, MpayCallbacks.PermissionListener listener) {
            this.activity = activity;
            this.items = items;
            this.showWarning = showWarning;
            this.listener = listener;
        }
    }

    public static void requestPermissions(Activity activity, String gameId, String gameKey, MpayConfig config,
                                          ArrayList<PermissionItem> items, boolean showWarning, MpayCallbacks.PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (activity.checkSelfPermission(item.type.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.type.permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
            return;
        }
        int requestCode = REQUEST_BASE + (nextRequest++ % 0xFF);
        PENDING.put(requestCode, new Pending(activity, items, showWarning, listener));
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * The user's answer, handed on by the host activity; an answer to another request is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending pending = PENDING.get(requestCode);
        if (pending == null) {
            return;
        }
        PENDING.remove(requestCode);
        if (grantResults.length == 0) {
            pending.listener.onFailure(pending.items.get(0).type.permission);
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String reason = permissions[i];
                for (PermissionItem item : pending.items) {
                    if (item.type.permission.equals(permissions[i]) && pending.showWarning) {
                        reason = ResourceUtils.getString(pending.activity, item.rejectWarningRes);
                        new MessageDialog(pending.activity).showToast(reason);
                    }
                }
                pending.listener.onFailure(reason);
                return;
            }
        }
        pending.listener.onSuccess();
    }

    /**
     * Whether this app may read the content at the uri (its own, or granted to it).
     */
    public static void checkUriPermission(Activity activity, String gameId, String gameKey, MpayConfig config, Uri uri,
                                          PermissionDialogs.PermissionCallback callback) {
        int granted = activity.checkUriPermission(uri, Process.myPid(), Process.myUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        callback.onResult(granted == PackageManager.PERMISSION_GRANTED);
    }
}
