package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ListView;

/**
 * Dark mode: in the night ui mode a dialog's background is darkened.
 */
public class LightDarkSupport {
    public static void setLightOrDarkMode(Context context, View view) {
        if (context == null || view == null || view.getBackground() == null) {
            return;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mode == Configuration.UI_MODE_NIGHT_YES) {
            view.getBackground().mutate().setColorFilter(Color.rgb(48, 48, 48), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The colour named in the app's resources (a host may give its own), else the default one.
     */
    public static int getColor(Context context, String name, int defaultRes) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(id != 0 ? id : defaultRes);
    }

    /**
     * Gives each row of the list the colour as its background.
     */
    public static void handleSuffixTint(ListView listView, int color) {
        if (listView != null) {
            listView.setBackgroundColor(color);
            listView.setCacheColorHint(color);
        }
    }
}
