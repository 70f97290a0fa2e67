package com.netease.mpay.storage.store.base.media;

import android.net.Uri;

/**
 * A backup kept as an image in the device's shared pictures.
 */
public class MediaBackup {
    public static class MediaEntry {
        public final String name;
        public final Uri uri;

        public MediaEntry(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
        }
    }
}
