package netease.permission.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a skin's colour file (a JSON object of colour keys and "#RRGGBB" values) as text.
 */
public class ColorConfigParser {
    /** The text of dir + path, or null when the file is missing or unreadable. */
    public static String read(Context context, String dir, String path) {
        File file = new File(dir + path);
        if (!file.isFile()) {
            LogUtils.log("Skin: no colour file " + file);
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.logException("ColorConfigParser", e, "read");
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
