package netease.permission.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stores a skin's colours in the kit's preferences under their keys, where the dialogs read them.
 */
public class ColorSettings {
    public static void apply(Context context, String colorJsonData) {
        if (TextUtils.isEmpty(colorJsonData)) {
            return;
        }
        try {
            JSONObject colors = new JSONObject(colorJsonData);
            Iterator<String> keys = colors.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SPUtils.putString(context, key, colors.getString(key));
            }
        } catch (Exception e) {
            LogUtils.logException("ColorSettings", e, "apply");
        }
    }
}
