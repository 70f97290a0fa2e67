package org.belnofen.widget.util;

import android.content.Context;

import java.util.Locale;

public class LangUtil {

    /**
     * The language of the app's current configuration ("zh", "en", ...): the key of the bundled layout files and
     * the "language" the server is asked for.
     */
    public static String getLang(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }
}
