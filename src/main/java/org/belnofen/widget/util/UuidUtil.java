/*
 * Keeps one random UUID per install in private shared preferences and returns it.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtil {
    private static final String UUID_CACHE = "[widget_sdk]uuid_cache";

    /**
     * A random id made on first use and kept for the install.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UUID_CACHE, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // synchronized keeps two first calls from each storing a different id; apply updates the
        // in-memory preferences at once, so the next read sees the value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
