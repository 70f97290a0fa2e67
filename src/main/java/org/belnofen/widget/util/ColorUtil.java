package org.belnofen.widget.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * "#RRGGBB" or "#AARRGGBB" to a colour int.
     */
    public static int hexStr2Rgb(String hex) {
        return Color.parseColor(hex.trim());
    }
}
