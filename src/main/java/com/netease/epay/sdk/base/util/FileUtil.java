package com.netease.epay.sdk.base.util;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.e("closeStream", e);
        }
    }

    /**
     * The file's md5 (hex), or null when it cannot be read.
     */
    public static String getMd5(java.io.File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMd5(String path) {
        return path == null ? null : getMd5(new java.io.File(path));
    }

    public static String fileToBase64(java.io.File file) {
        try {
            return android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
