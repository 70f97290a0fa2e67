/*
 * Wraps a single remote image view whose layout is fixed at construction by scale type, with
 * fitCenter as the fallback. Content can come from a URL resolved through viewData.imgManage, a
 * hex colour drawn into a solid bitmap, a drawable named by its file name, or base64 data. Every
 * bitmap path ends in setBitmap. setBitmap converts the sizes to pixels and rounds the image's
 * corners when BitmapHolder finds it reaching into the background's rounded corners.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.BitmapHolder;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.BitMapUtil;
import org.belnofen.widget.util.ColorUtil;

public class MyImg extends MyFrame {
    /**
     * Compared with the element's scaleType string; any other value, including null, selects the
     * fitCenter layout.
     */
    public static final String CENTER_CROP = "centerCrop";
    public static final String FIT_CENTER = "fitCenter";
    public static final String FIT_XY = "fitXY";

    public MyImg(Context context, Provider provider, String scaleType) {
        super(context, provider);
        if (FIT_XY.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitxy);
        } else if (CENTER_CROP.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_centercrop);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitcenter);
        }
    }

    @Override
    public int getId() {
        return R.id.one_image;
    }

    /**
     * Returns true only when imgManage yields a URI and it is set. A null URI or any exception
     * gives false, and exceptions are logged.
     */
    public boolean setHttpContent(String url, ViewData viewData) {
        try {
            Uri uri = viewData.imgManage.getPicUri(url);
            if (uri != null) {
                mRemoteViews.setImageViewUri(getId(), uri);
                return true;
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "设置图片报错:" + e.getMessage());
        }
        return false;
    }

    public boolean setContent(String content, boolean shu, Float x, Float y, Float width, Float height, int w, int h, String scaleType) {
        try {
            // Strings of up to 100 characters without "base64," are treated as names or colours;
            // anything longer, or anything containing "base64,", is decoded as image data.
            if (content.length() <= 100 && !content.contains("base64,")) {
                //短文本，比如hex、资源名
                if (content.startsWith("#")) {
                    //只有一句hex色值，需要生成色块
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  //创建一个空的Bitmap
                    // The solid block is w by h pixels exactly as passed, with no density scaling.
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(ColorUtil.hexStr2Rgb(content));
                    canvas.drawPaint(paint);
                    return setBitmap(shu, x, y, width, height, w, h, scaleType, bitmap);
                } else {
                    //本地资源文件名
                    int lastDotIndex = content.lastIndexOf(".");
                    // The extension is dropped and the name lowercased to form a drawable name, so
                    // "Icon.png" looks up "icon".
                    String baseName = content.substring(0, lastDotIndex).toLowerCase();
                    int imageResource = mContext.getResources().getIdentifier(baseName, "drawable", mContext.getPackageName());
                    // getIdentifier returns 0 when no drawable matches, so only positive ids are
                    // decoded.
                    if (imageResource > 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imageResource);
                        return setBitmap(shu, x, y, width, height, w, h, scaleType, bitmap);
                    }else{
                        Log.e("[widget_sdk]", "MyImg未找到资源:"+baseName);
                    }
                }
            } else {
                if (content.contains("base64,")) {
                    // Skips the 7 characters of "base64," so that a data URI prefix is removed
                    // before decoding.
                    content = content.substring(content.indexOf("base64,") + 7);
                }
                Bitmap bitmap = BitMapUtil.decodeBase64ToBitmap(content);
                return setBitmap(shu, x, y, width, height, w, h, scaleType, bitmap);
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "设置图片报错:" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns false for a null bitmap. All sizes and positions are multiplied by density and
     * rounded to pixels; at density 2 the corner radius 16 becomes 32 px. Rounding is applied only
     * when the image's corners fall inside the background's corners.
     */
    protected boolean setBitmap(boolean shu, Float x, Float y, Float width, Float height, int w, int h, String scaleType, Bitmap bitmapOrg) {
        if (bitmapOrg != null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            //圆角半径
            final int sizeTiny = (int) (16 * density + 0.5f);
            //背景宽高
            int bgWidth = (int) (w * density + 0.5f);
            int bgHeight = (int) (h * density + 0.5f);
            //图片宽高
            int imgWidth = (int) (width * density + 0.5f);
            int imgHeight = (int) (height * density + 0.5f);
            //图片坐标
            int imgX = (int) (x*density + 0.5f);
            int imgY = (int) (y*density + 0.5f);
            if (BitmapHolder.isImageCornerInsideBackgroundCorner(imgX, imgY, imgWidth, imgHeight, bgWidth, bgHeight, sizeTiny)) {
                //图片是否遮盖背景圆角
                bitmapOrg = BitmapHolder.bitmapRound(shu, imgX, imgY, imgWidth, imgHeight, bgWidth, bgHeight, scaleType, sizeTiny, bitmapOrg);
            }
            mRemoteViews.setImageViewBitmap(getId(), bitmapOrg);
            return true;
        }
        return false;
    }

    public void setResource(int img) {
        mRemoteViews.setImageViewResource(getId(), img);
    }

    public void setUri(Uri image) {
        mRemoteViews.setImageViewUri(getId(), image);
    }

    /**
     * 判断点是否落在宽高为width、height的区域的四个圆角区域内
     */
    protected static boolean isPointInsideCorner(int pointX, int pointY, int width, int height, int cornerRadius) {
        // Comparisons are strict, so a point exactly cornerRadius from an edge is outside. With
        // width 100 and radius 16, the point (90, 5) satisfies 90>84 and 5<16 and lands in the
        // top-right corner.
        return (pointX < cornerRadius && pointY < cornerRadius) ||
                (pointX < cornerRadius && pointY > height - cornerRadius) ||
                (pointX > width - cornerRadius && pointY < cornerRadius) ||
                (pointX > width - cornerRadius && pointY > height - cornerRadius);
    }
}
