package netease.permission.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netease.permission.sdk.dialog.callback.ListenerUtils;

/**
 * Copies a skin or icon package out of the app (its assets, else a file path) and unzips a skin.
 */
public class ZipUtils {

    /** Copies the asset named source (or, when no such asset exists, the file at that path) to destPath. */
    public static void copyFile(Context context, String destPath, String source) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(source);
        } catch (IOException e) {
            in = new FileInputStream(source);
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            IoUtils.closeQuietly(in);
            throw new IOException("cannot make " + parent);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Unzips zipPath into destDir (made as needed; an entry that would leave it is refused, and so is a file with
     * no entry). With notify set, the outcome is reported with skinName through ListenerUtils.finishDeCompress; a
     * failure is then reported too.
     */
    public static void unzip(String zipPath, String destDir, String skinName, boolean notify) throws IOException {
        File root = new File(destDir);
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipPath));
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            boolean read = false;
            while ((entry = zip.getNextEntry()) != null) {
                read = true;
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
            if (!read) {
                throw new IOException("no zip entry in " + zipPath);
            }
        } catch (IOException e) {
            if (notify) {
                ListenerUtils.getInstance().finishDeCompress(false, skinName);
            }
            throw e;
        } finally {
            IoUtils.closeQuietly(zip);
        }
        if (notify) {
            ListenerUtils.getInstance().finishDeCompress(true, skinName);
        }
    }
}
