/*
 * Returns the running app's icon as the package manager gives it.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The game's icon: the app's own.
 */
public class GameIconLoader {

    public static Drawable getIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
