package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the UniSDK privacy hook (it records which personal data the game reaches). It is
 * not rebuilt: each call passes straight through to the Android call it wraps.
 */
public class HookManager {

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                              String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
