package com.netease.mpay.storage.store;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.netease.mpay.storage.store.base.media.MediaBackup;

/**
 * The game's guest backup among the device's shared pictures: an image named for the game.
 */
public class GuestStore {
    private final Context context;
    private final String gameId;
    private final long since;

    public GuestStore(Context context, String gameId, long since) {
        this.context = context;
        this.gameId = gameId;
        this.since = since;
    }

    /**
     * The newest backup of the game (with the given name, or any), added after `since` (seconds);
     * null when there is none.
     */
    public MediaBackup.MediaEntry query(String name) {
        String prefix = "netease_mpay_guest_" + gameId;
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DATE_ADDED + " >= ?";
        String[] args = {name != null ? name : prefix + "%", String.valueOf(since)};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new MediaBackup.MediaEntry(cursor.getString(1),
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
