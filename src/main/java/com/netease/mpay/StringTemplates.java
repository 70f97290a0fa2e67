package com.netease.mpay;

import android.content.Context;

/**
 * Texts made from a template for a game.
 */
public class StringTemplates {
    public static String format(Context context, String gameId, int templateId, Object... args) {
        return context.getString(templateId, args);
    }
}
