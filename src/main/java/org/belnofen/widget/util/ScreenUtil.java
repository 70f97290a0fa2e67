/*
 * Computes a factor that shrinks a scene of a given width to fit the widget's share of the screen.
 * It uses the screen width and density that updateScale caches in a private preference file, and
 * getScale fills that cache on first use.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

public class ScreenUtil {
    public static final String SCALE_CACHE = "[widget_sdk]scale_cache";

    public static void updateScale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SCALE_CACHE, Context.MODE_PRIVATE);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int orientation = context.getResources().getConfiguration().orientation;
        float widthPixels = 0f;
        // Landscape takes the display height in place of the width; any other orientation leaves
        // 0, which makes getScale return 1.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                widthPixels = metrics.heightPixels;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                widthPixels = metrics.widthPixels;
                break;
        }
        float density = metrics.density;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("widthPixels", widthPixels);
        editor.putFloat("density", density);
        editor.apply();
        Log.i("[widget_sdk]", "metrics:" + JSONObject.toJSONString(metrics) + ", widthPixels:" + widthPixels + ", density:" + density);
    }

    public static float getScale(Context context, String size, float sceneWidthPixels, float occluded) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SCALE_CACHE, Context.MODE_PRIVATE);
        float widthPixels = sharedPreferences.getFloat("widthPixels", 0f);
        float density = sharedPreferences.getFloat("density", 0f);
        if (widthPixels == 0 || density == 0) {  // 缓存为空，需要更新缓存
            updateScale(context);
            // apply updates the in-memory preferences at once, so these reads see the values just
            // written.
            widthPixels = sharedPreferences.getFloat("widthPixels", 0f);
            density = sharedPreferences.getFloat("density", 0f);
        } else {
            Log.i("[widget_sdk]", "widthPixels:" + widthPixels + ",density:" + density);
        }
        if (widthPixels == 0) return 1f;
        float screenWidth;
        // Small widgets get half the screen width and half the occluded margin. Example: 1080 px
        // at density 2.75 with occluded 20 gives 540 / 2.75 ≈ 196.4 minus 10, and for a 300-wide
        // scene (196.4 − 10) / 300 ≈ 0.62; other sizes give (392.7 − 20) / 300 ≈ 1.24, capped to
        // 1.
        if ("small".equals(size)) {
            screenWidth = widthPixels * 0.5f / density;
            occluded = occluded * 0.5f;
        } else {
            screenWidth = widthPixels / density;
        }
        return Math.min((screenWidth - occluded) / sceneWidthPixels, 1f);
    }
}
