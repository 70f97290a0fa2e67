/*
 * Converts sizes to device pixels: dpToPx uses the screen density, and the other methods scale
 * linearly from fixed reference dimensions.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

public class SizeUtil {
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds the product, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * With a device height of 2160 and a height of 100, the result is 2160 / 1080 × 100 = 200.
     */
    public static double getHeightPxOfG10(int deviceHeight,double height) {
        // 需求尺寸1080
        return deviceHeight / 1080.0 * height;
    }

    public static double getWidthPxOfG10(int widthPixels,double width) {
        // 需求尺寸2340
        return widthPixels / 2340.0 * width;

    }

    public static double getWidthPxOfWeiXinDialog(int widthPixels,int heightPixels,double width) {
        // The larger screen side is scaled against 1624, and the height method below scales the
        // smaller side against 750, so rotation does not change the result.
        if (widthPixels > heightPixels) {
            // 需求尺寸1624
            return widthPixels / 1624.0 * width;
        } else {
            return heightPixels / 1624.0 * width;
        }

    }

    public static double getHeightPxOfWeiXinDialog(int widthPixels,int heightPixels,double height) {
        if (widthPixels > heightPixels) {
            // 需求尺寸750
            return heightPixels / 750.0 * height;
        } else {
            return widthPixels / 750.0 * height;
        }
    }
}
