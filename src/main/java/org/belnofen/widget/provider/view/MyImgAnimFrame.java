/*
 * Shows a GIF as a frame-by-frame flipper on Android 12 (API S) and later. There the constructor
 * replaces the inherited image layout with one of three flipper layouts chosen by frame rate.
 * setContent then adds one child image view per frame. On older versions the static MyImg layout
 * is kept and setContent returns false.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.GifInfo;

public class MyImgAnimFrame extends MyImg {
    private String scaleType;

    public MyImgAnimFrame(Context context, Provider provider, String scaleType, GifInfo gifInfo) {
        super(context, provider, scaleType);
        // Kept because setContent chooses each frame's child layout from it later.
        this.scaleType = scaleType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Frame rates fall into buckets of at most 15, at most 24, or anything higher; for
            // example, 20 fps selects the 24 layout.
            if (gifInfo.getFrameRate() <= 15) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_15);
            } else if (gifInfo.getFrameRate() <= 24) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_24);
            } else {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_30);
            }
        }
    }

    @Override
    public int getId() {
        return R.id.frame_anim_flipper;
    }

    public boolean setContent(GifInfo gifInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Each frame gets its own child RemoteViews with a match-size image layout
                // matching the scale type. Frames whose URI is null are logged and skipped, so the
                // flipper can hold fewer children than getFrameCount.
                for (int i=0; i<gifInfo.getFrameCount(); ++i) {
                    RemoteViews remoteViewsImg;
                    if (FIT_XY.equals(scaleType)) {
                        remoteViewsImg = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitxy);
                    } else if (CENTER_CROP.equals(scaleType)) {
                        remoteViewsImg = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_centercrop);
                    } else {
                        remoteViewsImg = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitcenter);
                    }
                    Uri uri = gifInfo.getUri(i);
                    if (uri != null) {
                        remoteViewsImg.setImageViewUri(R.id.one_image, uri);
                        mRemoteViews.addView(getId(), remoteViewsImg);
                    } else {
                        Log.e("[widget_sdk]", "i="+i+">uriList.size");
                    }
                }
                // Returns true even when some frames were skipped; false only below API S or after
                // an exception.
                return true;
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "设置图片报错:" + e.getMessage());
        }
        return false;
    }
}
