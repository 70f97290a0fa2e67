/*
 * Copies a local image or video file into the device's shared media collection so it shows in the
 * gallery, and reports the outcome through a callback. save moves the work off the main thread.
 * doSave then runs insertUri, which creates a media row with a timestamped display name, a MIME
 * type and a target folder. Next writeDataToUri streams the file's bytes into that row, the
 * pending flag is cleared on API 29+, and checkUri reads back the stored path, which is broadcast
 * to the media scanner. The class also measures free internal storage and caches the app label
 * used as the default folder name.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class SaveImageUtil {
    private static final String TAG = "Saver";

    public interface OnSaveResultListener {
        void onResult(SaveResult saveResult, String errmsg);
    }

    public interface Type {
        String IMAGE = "image";
        String VIDEO = "video";
    }

    /**
     * Only the application context reaches the worker. When called on the main thread, the save
     * and its callback run on a new thread; otherwise both run synchronously on the caller's
     * thread.
     */
    public static void save(Context context, String type, String path, String folder, OnSaveResultListener onSaveResultListener) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> doSave(appContext, type, path, folder, onSaveResultListener)).start();
        } else {
            doSave(appContext, type, path, folder, onSaveResultListener);
        }
    }

    /**
     * The folder argument arrives here as name. Any exception from the steps below is caught and
     * reported as onResult(null, th.toString()).
     */
    private static void doSave(Context context, String type, String path, String name, OnSaveResultListener onSaveResultListener) {
        try {
            NgWebviewLog.d(TAG, "ds", "thread name", Thread.currentThread().getName());

            NgWebviewLog.d(TAG, "ds", "type", type, "path", path);
            final Uri uri = insertUri(context, type, path, name, onSaveResultListener);
            // insertUri has already reported its own failure, so returning here avoids a second
            // callback.
            if (uri == null) return;
            if (!writeDataToUri(context, path, uri)) {
                if (onSaveResultListener != null) onSaveResultListener.onResult(null, "failed to write data to album");
                return;
            }
            // On API 29+ the row was inserted with IS_PENDING=1, which hides it until the bytes
            // are written; setting 0 publishes it. The Video column constants name columns shared
            // by every MediaStore media table, so they work for image rows too.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            }
            SaveResult saveResult = checkUri(context, uri);
            if (saveResult != null) {
                try {
                    // The scanner broadcast uses the DATA path read back from the row. A failure
                    // here is only logged, and the save is still reported as a success.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveResult.path))));
                } catch (Throwable th) {
                    NgWebviewLog.e(TAG, "ds", th);
                }
                if (onSaveResultListener != null) onSaveResultListener.onResult(saveResult, null);
            } else {
                if (onSaveResultListener != null) onSaveResultListener.onResult(null, "failed to check saved uri");
            }
        } catch (Throwable th) {
            NgWebviewLog.e(TAG, "ds", th);
            try {
                if (onSaveResultListener != null) onSaveResultListener.onResult(null, String.valueOf(th));
            } catch (Throwable throwable) {
                NgWebviewLog.e(TAG, "ds", throwable);
            }
        }
    }

    /**
     * The display name gets the current millis before the extension, e.g. "shot.jpg" at 1234 ms
     * becomes "shot_1234.jpg".
     */
    private static Uri insertUri(Context context, String type, String path, String name, OnSaveResultListener onSaveResultListener) {
        File file = new File(path);
        String theName = file.getName();
        String theFormat = null;
        int idx = theName.lastIndexOf(".");
        // idx > 0 means a name with only a leading dot, such as ".cfg", keeps its whole name and
        // gets no format.
        if (idx > 0) {
            theFormat = theName.substring(idx + 1);
            theName = theName.substring(0, idx);
        }
        long time = System.currentTimeMillis();
        theName = theName + "_" + time + (TextUtils.isEmpty(theFormat) ? "" : "." + theFormat);
        NgWebviewLog.i(TAG, "iu", "theName", theName, "theFormat", theFormat);
        final ContentValues values = new ContentValues();
        String mimeType;
        Uri mediaUri;
        if (Type.IMAGE.equals(type)) {
            // The MIME type takes the extension as-is, e.g. "jpg" gives "image/jpg". Without an
            // extension it defaults to image/png, or video/mp4 for videos. Any type other than
            // "image" is handled as video.
            mimeType = TextUtils.isEmpty(theFormat) ? "image/png" : "image/" + theFormat;
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            mimeType = TextUtils.isEmpty(theFormat) ? "video/mp4" : "video/" + theFormat;
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        values.put(MediaStore.Video.Media.DISPLAY_NAME, theName);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);

        // The folder falls back to the app label, then to "Game" when the label cannot be read.
        if (TextUtils.isEmpty(name)) {
            name = getAppName(context);
        }
        if (TextUtils.isEmpty(name)) name = "Game";
        // API 29+ places the file through a relative path under Pictures/ or Movies/. Older
        // versions need an absolute DATA path and the folder created beforehand.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            if (Type.IMAGE.equals(type)) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + name);
            } else {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + name);
            }
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        } else {
            File folder;
            if (Type.IMAGE.equals(type)) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            } else {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
            }
            if (!folder.exists()) {
                boolean canMkDirs = folder.mkdirs();
                if (!canMkDirs) {
                    onSaveResultListener.onResult(null, "failed to mkdir");
                    return null;
                }
            }
            values.put(MediaStore.Video.Media.DATA, new File(folder, theName).getAbsolutePath());
        }
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, so the millis are divided by 1000.
        time = time / 1000;
        values.put(MediaStore.Video.Media.DATE_ADDED, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
        final Uri uri = context.getContentResolver().insert(mediaUri, values);
        if (uri == null && onSaveResultListener != null) onSaveResultListener.onResult(null, "failed to insert into album");
        return uri;
    }

    /**
     * Returns true only when the output stream opened and every byte was copied in 8 KB chunks.
     * Both streams are closed by try-with-resources, and any error is logged and yields false.
     */
    private static boolean writeDataToUri(Context context, String path, Uri uri) {
        try (
                final FileInputStream inputStream = new FileInputStream(path);
                final OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
        ) {
            if (outputStream != null) {
                byte[] buff = new byte[8192];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                outputStream.flush();
                return true;
            }
        } catch (Throwable th) {
            NgWebviewLog.i(TAG, "wdtu", th);
        }
        return false;
    }

    private static SaveResult checkUri(Context context, Uri uri) {
        // Reads the DATA column of the new row. The result is null when the cursor is null or
        // empty, and exceptions propagate to doSave's catch.
        try (Cursor cursor = HookManager.queryContentResolver(context.getContentResolver(),uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final SaveResult saveResult = new SaveResult();
            saveResult.path = cursor.getString(0);
            saveResult.uri = uri;
            return saveResult;
        }
    }

    /**
     * 判断手机内部剩余存储空间
     * 4.3以后使用方法
     */
    public static long getAvailableInternalMemorySize() {
        // Free bytes equal available blocks × block size, e.g. 1000 × 4096 = 4,096,000. API 18+
        // uses the long getters, older versions the int ones.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = android.os.Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = android.os.Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Filled on the first successful getAppName. A failed lookup returns "" and leaves it null, so
     * the next call tries again.
     */
    private static String appName = null;

    public static String getAppName(Context context) {
        try {
            if (appName == null) {
                PackageManager packageManager = context.getPackageManager();
                final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                appName = (String) packageManager.getApplicationLabel(appInfo);
            }
            return appName;
        } catch (Throwable th) {
            NgWebviewLog.e(TAG, "gan", th);
        }
        return "";
    }

    /**
     * path holds the row's DATA column and uri the content URI returned by the insert.
     */
    public static class SaveResult {
        public String path;
        public Uri uri;
    }
}
