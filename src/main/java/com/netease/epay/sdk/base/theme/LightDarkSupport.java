package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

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
}
