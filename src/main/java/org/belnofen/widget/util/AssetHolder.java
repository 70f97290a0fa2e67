package org.belnofen.widget.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The layout JSON files bundled in the app's assets (one per widget, named by getFigmaFilePath).
 */
public class AssetHolder {

    /**
     * Null when the asset is missing or is not a JSON object.
     */
    public static JSONObject getLayoutJSON(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return JSONObject.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.i("[widget_sdk]", "read asset " + fileName + " failed:" + e.getMessage());
            return null;
        }
    }
}
