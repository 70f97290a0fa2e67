/*
 * Turns a GIF file into a list of processed frame bitmaps plus a frame rate. decode takes the
 * frame delay from GifReader and the total duration from android.graphics.Movie, then samples the
 * movie once per delay. It passes each sample through the BitmapHolder as an IMAGE, so frames are
 * sized and rounded like an image element. Frames and their count accumulate in fields that decode
 * never resets, so a second call on the same instance appends to them.
 */
package org.belnofen.widget.provider.view.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.util.LogUtil;

public class GifDecoder {

    private BitmapHolder bitmapHolder;
    private List<Bitmap> frames;
    private int frameCount = 0;
    /**
     * 帧率
     */
    private int frameRate = 0;
    public GifDecoder(BitmapHolder bitmapHolder) {
        this.bitmapHolder = bitmapHolder;
        this.frames = new ArrayList<>();
    }

    public boolean decode(File srcFile) {
        FileInputStream srcStream = null;
        try {
            // 24 is the fallback rate when GifReader reports no delay. The delay is treated as
            // milliseconds, so a delay of 40 gives 1000 / 40 = 25.
            frameRate = 24;
            GifReader gifReader = new GifReader();
            gifReader.read(srcFile);
            int delay = gifReader.getDelay();
            if (delay != 0) {
                frameRate = 1000 / delay;
            }
            srcStream = new FileInputStream(srcFile);
            Movie movie = Movie.decodeStream(srcStream);
            int duration = movie.duration();
            // Without a delay the sampling loop below could not advance, so a zero delay or zero
            // duration is reported as failure.
            if (delay == 0 || duration == 0) {
                Log.i("[widget_sdk]", "解析gif失败");
                return false;
            }
            // The inclusive bound samples both ends: a duration of 1000 with a delay of 100 yields
            // 11 frames, at 0, 100, … 1000.
            for (int index = 0; index <= duration; index += delay) {
                movie.setTime(index);
                Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                movie.draw(canvas, 0, 0);
                bitmap = bitmapHolder.execute(ImgManage.IMAGE, bitmap);
                frames.add(bitmap);
                frameCount++;
            }
            srcStream.close();
            return true;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "read gif failed: " + LogUtil.errorMsg(e));
            return false;
        } finally {
            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public List<Bitmap> getFrames() {
        return frames;
    }
}
