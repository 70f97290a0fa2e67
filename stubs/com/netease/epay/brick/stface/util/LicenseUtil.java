/*
 * Stand-in for the liveness wrapper's licence helper (the wrapper is not served). copy() puts the
 * licence and model files from the app's assets into its files folder and says whether all were
 * there; checkLicenseFile() says whether the licence file is in place. No licence ships with this
 * project, so the check fails and the face flow takes its licence-error path.
 */
package com.netease.epay.brick.stface.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LicenseUtil {
    private static final String LICENSE = "SenseID_Liveness_Interactive.lic";
    private static final String ALIGN = "SenseID_Align.model";
    private static final String DETECT = "SenseID_Detect.model";
    private static final String FRAME = "SenseID_Frame_Selector.model";

    public static String livenessLicPath;
    public static String alignModelPath;
    public static String detectModelPath;
    public static String frameModelPath;

    public static boolean copy(Context context) {
        File dir = new File(context.getFilesDir(), "stface");
        dir.mkdirs();
        livenessLicPath = new File(dir, LICENSE).getPath();
        alignModelPath = new File(dir, ALIGN).getPath();
        detectModelPath = new File(dir, DETECT).getPath();
        frameModelPath = new File(dir, FRAME).getPath();
        boolean all = true;
        for (String name : new String[]{LICENSE, ALIGN, DETECT, FRAME}) {
            all &= copyAsset(context, name, new File(dir, name));
        }
        return all;
    }

    public static boolean checkLicenseFile() {
        return livenessLicPath != null && new File(livenessLicPath).isFile();
    }

    private static boolean copyAsset(Context context, String name, File to) {
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
