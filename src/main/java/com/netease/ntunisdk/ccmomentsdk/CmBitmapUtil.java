/*
 * Decodes a Bitmap from an app asset or from a file path, returning null when the name is empty,
 * the file is missing or decoding fails.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

public class CmBitmapUtil {

    private static final String TAG = CmBitmapUtil.class.getSimpleName();

    public static Bitmap getBitmapInAssets(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // try-with-resources closes the asset stream whether decoding succeeds or throws; failures
        // are logged through CmLog rather than rethrown.
        try (InputStream ins = context.getAssets().open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(ins);
            return bitmap;
        } catch (Exception e) {
            CmLog.e2(TAG, "getBitmapInAssets", e);
        }
        return null;
    }

    public static Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

}
