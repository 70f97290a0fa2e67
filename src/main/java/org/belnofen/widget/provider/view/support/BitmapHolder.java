/*
 * Fits a decoded bitmap into a widget element and rounds it against the widget's 16dp corners.
 * execute reads the element's position, size and contentMode from its JSON, or uses the whole
 * provider size for non-IMAGE types, and converts dp to pixels. Only when a corner of the element
 * lands in a corner zone of the widget does it call bitmapRound; otherwise the input bitmap comes
 * back unchanged. bitmapRound first calls scale to bring the bitmap to its target size, then masks
 * it with a widget-sized rounded rectangle and crops back to the element's visible area.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.BaseProvider;

public class BitmapHolder {
    private Context mContext;
    private JSONObject element;
    private BaseProvider provider;
    public BitmapHolder(Context mContext, JSONObject element, BaseProvider provider) {
        this.mContext = mContext;
        this.element = element;
        this.provider = provider;
    }

    public Bitmap execute(int type, Bitmap bitmap) {
        // Density converts dp to pixels, and each conversion below adds 0.5 before truncating to
        // round to the nearest pixel. For example, with density 2.0 the 16dp radius becomes
        // (int)(32.5) = 32.
        final float scale = mContext.getResources().getDisplayMetrics().density;

        String contentMode = element.getString("contentMode");
        float elementX = 0f, elementY = 0f, elementW = 0f, elementH = 0f;
        if (type == ImgManage.IMAGE) {
            // 图片有独立节点
            elementX = element.getFloat("x");
            elementY = element.getFloat("y");
            elementW = element.getFloat("width");
            elementH = element.getFloat("height");
        } else {
            // Non-IMAGE types cover the whole widget, so x and y stay 0 and the size is the
            // provider's.
            elementW = provider.getWidth();
            elementH = provider.getHeight();
        }
        int radius = (int) (16.0f * scale + 0.5f);
        int providerW = (int) (provider.getWidth() * scale + 0.5f);
        int providerH = (int) (provider.getHeight() * scale + 0.5f);
        int w = (int) (elementW * scale + 0.5f);
        int h = (int) (elementH * scale + 0.5f);
        int x = (int) (elementX * scale + 0.5f);
        int y = (int) (elementY * scale + 0.5f);

        // An element clear of every corner zone needs no masking, so it is returned without
        // scaling or cropping.
        if (isImageCornerInsideBackgroundCorner(x, y, w, h, providerW, providerH, radius)) {
            return bitmapRound(type == ImgManage.FULL_FRAME, x, y, w, h, providerW, providerH, contentMode, radius, bitmap);
        }
        return bitmap;
    }

    /**
     * 判断图片的四个角是否有任意一个在圆角之内
     * @param radius 圆角半径
     */
    public static boolean isImageCornerInsideBackgroundCorner(int x, int y, int w, int h, int pw, int ph, int radius) {
        int sx = x + w;
        int sy = y + h;
        if (isPointInsideCorner(x, y, pw, ph, radius)
                || isPointInsideCorner(sx, y, pw, ph, radius)
                || isPointInsideCorner(x, sy, pw, ph, radius)
                || isPointInsideCorner(sx, sy, pw, ph, radius)) {
            return true;
        }
        return false;
    }

    /**
     * Tests square zones of side radius at each corner, not the arc itself, with strict
     * comparisons. With pw = 200 and radius = 32, a point is on the right side only when x > 168.
     */
    private static boolean isPointInsideCorner(int x, int y, int pw, int ph, int radius) {
        if ((x < radius && y < radius)
                || (x < radius && y > ph - radius)
                || (x > pw - radius && y < radius)
                || (x > pw - radius && y > ph - radius)) {
            return true;
        }
        return false;
    }

    public static Bitmap bitmapRound(boolean windowMode, int x, int y, int w, int h, int pw, int ph, String contentMode, int radius, Bitmap bitmap) {
        // FULL_FRAME fills the widget, so its bitmap is scaled to the widget size; an image is
        // scaled to its own element size.
        if (windowMode) {
            bitmap = scale(bitmap, pw, ph, contentMode);
        } else {
            bitmap = scale(bitmap, w, h, contentMode);
        }
        Bitmap output = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, pw, ph);
        RectF rectF = new RectF(rect);
        // The canvas starts fully transparent and the rounded rectangle is drawn opaque as a mask.
        // SRC_IN then keeps bitmap pixels only where the mask was drawn, which is why the mask
        // must be drawn before the mode is set.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (windowMode) {
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } else {
            // 真实图片位置
            Rect viewRect = new Rect(x, y, x + w, y + h);
            // The image is drawn at its real offset inside the widget-sized canvas, so the
            // widget's corners clip it only where they overlap it.
            canvas.drawBitmap(bitmap, null, viewRect, paint);
            // 截取真实可见部分
            int width, height;
            // Crops the output back to the part of the element inside the widget. For example, x =
            // -10 and w = 100 give width 90 from x = 0, and x = 150, w = 100 with pw = 200 give
            // width 50, so the result can be smaller than w × h.
            if (x < 0) {
                width = Math.min(pw , x + w);
                x = 0;
            } else {
                width = Math.min(pw - x, w);
            }
            if (y<0) {
                height = Math.min(ph , y + h);
                y = 0 ;
            } else {
                height = Math.min(ph - y, h);
            }
            output = Bitmap.createBitmap(output, x, y, width,height);
        }
        return output;
    }

    /**
     * Returns the same bitmap when it already matches w × h. For "fit" it first pads the bitmap
     * with centred transparent margins to the target aspect ratio, so content keeps its
     * proportions; any other mode stretches the bitmap directly.
     */
    public static Bitmap scale(Bitmap bitmap, int w, int h, String contentMode) {
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if ("fit".equals(contentMode)) {
                // 适配
                double scale1 = h * 1.0 / w;
                double scale2 = bitmap.getHeight() * 1.0 / bitmap.getWidth();
                // scale1 is the target height/width ratio and scale2 the source's. For example, a
                // 100 × 200 target (2.0) and a 100 × 100 source (1.0) give a 100 × 200 canvas with
                // the source drawn at top = 50.
                if (scale1 > scale2) {
                    // 上下有空隙
                    int height = (int) (bitmap.getWidth() * scale1);
                    int top = (height - bitmap.getHeight()) / 2;
                    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, 0, top, null);
                    bitmap = output;
                } else if (scale1 < scale2) {
                    // 左右有空隙
                    int width = (int) (bitmap.getHeight() / scale1);
                    int left = (width - bitmap.getWidth()) / 2;
                    Bitmap output = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, left, 0, null);
                    bitmap = output;
                }
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }
}
