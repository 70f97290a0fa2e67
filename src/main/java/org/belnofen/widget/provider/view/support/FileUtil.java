/*
 * Reads and writes the image cache's text files as UTF-8 and stores bitmaps as PNG. Each call
 * opens and closes its own file and passes I/O errors to the caller.
 */
package org.belnofen.widget.provider.view.support;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the image cache.
 */
public class FileUtil {

    public static String readStr(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void writeStr(File file, String text) throws IOException {
        // Creates the file, or truncates an existing one, so the old text is replaced rather than
        // appended to.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void savaBitmap(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect and frames are stored pixel for
            // pixel.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
    }
}
