/*
 * Decodes GIF data for android.graphics.Movie under Robolectric with the JDK's GIF ImageReader and
 * plays it back from memory. decodeStream reads every frame with its delay, parks the list in a
 * thread-local and calls Movie's constructor, which this shadow intercepts to pick the list up, so
 * a Movie built any other way has no frames. width, height and duration then read that list,
 * setTime stores a position, and draw paints the frame that position falls in.
 */
package org.belnofen.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Robolectric has no native GIF movie decoder: this test shadow decodes android.graphics.Movie with the JDK's GIF
 * reader (frames and their delays), so that the widget's GIF path runs as on a device.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    /**
     * Hands the decoded frames from decodeStream to the intercepted constructor on the same
     * thread; it is set just before the constructor call and removed right after it.
     */
    private static final ThreadLocal<List<Object[]>> DECODED = new ThreadLocal<>();
    /**
     * Each entry is {BufferedImage, delay in milliseconds as Integer}, in file order.
     */
    private List<Object[]> frames = new ArrayList<>();
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        List<Object[]> frames = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                // GIF delayTime counts hundredths of a second, so a delayTime of 7 becomes 70 ms.
                int delay = Integer.parseInt(control.getAttribute("delayTime")) * 10;
                frames.add(new Object[]{image, delay});
            }
        } catch (Exception e) {
            // Any failure makes decodeStream answer null, including a frame without a graphic
            // control extension, whose missing node throws when its attribute is read.
            return null;
        }
        DECODED.set(frames);
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        DECODED.remove();
        return movie;
    }

    @Implementation
    protected void __constructor__(long nativeMovie) {
        frames = DECODED.get();
    }

    @Implementation
    protected int width() {
        // Size comes from the first frame only; the width and height of later frames are never
        // read.
        return ((BufferedImage) frames.get(0)[0]).getWidth();
    }

    @Implementation
    protected int height() {
        return ((BufferedImage) frames.get(0)[0]).getHeight();
    }

    @Implementation
    protected int duration() {
        int duration = 0;
        for (Object[] frame : frames) {
            duration += (Integer) frame[1];
        }
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        int at = 0;
        // The loop takes the first frame whose cumulative end passes time: with delays 100 and
        // 200, time 150 gives the second frame, while time 300 or more keeps this last one.
        BufferedImage image = (BufferedImage) frames.get(frames.size() - 1)[0];
        for (Object[] frame : frames) {
            at += (Integer) frame[1];
            if (time < at) {
                image = (BufferedImage) frame[0];
                break;
            }
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        canvas.drawBitmap(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888), x, y, null);
    }

    @Implementation
    protected void finalize() {
    }
}
