package com.netease.mpay.storage.store.base;

import android.os.Environment;

/**
 * Whether the device's shared storage (where a guest's backup is kept) can be read.
 */
public class StorageStatus {
    /** Shared with a computer (USB mass storage): the app may not read it now. */
    public static boolean isRestricted() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
