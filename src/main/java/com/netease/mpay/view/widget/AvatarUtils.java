/*
 * Draws a 96-pixel square bitmap with a solid fill and one white, centred, anti-aliased letter.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Makes the avatar of an account that has no picture: its name's first letter on a coloured
 * square.
 */
public class AvatarUtils {
    private static final int SIZE = 96;

    private final Context context;

    private AvatarUtils(Context context) {
        this.context = context;
    }

    public static AvatarUtils get(Context context) {
        // Keeps the application context, so the helper holds no activity.
        return new AvatarUtils(context.getApplicationContext());
    }

    public Bitmap createAvatar(String name) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF3A6EA5);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Null or empty names give "?"; "alice" gives "A".
        String letter = name == null || name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        // The text size is 48 and the baseline sits at 96 × 0.68, about 65 pixels, centred at x
        // 48, which places the letter roughly in the middle.
        canvas.drawText(letter, SIZE / 2f, SIZE * 0.68f, paint);
        return bitmap;
    }
}
