package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * An animated image: the image and an empty view in a flipper that fades between them every animation
 * duration.
 */
public class MyImgAnim extends MyImg {

    public MyImgAnim(Context context, Provider provider, String scaleType, AnimInfo animInfo) {
        super(context, provider, scaleType);
        if (FIT_XY.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_anim_fitxy);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_anim_fitcenter);
        }
        mRemoteViews.setInt(R.id.anim_flipper, "setFlipInterval", animInfo.getDuration());
    }

    @Override
    protected int getRootId() {
        return R.id.anim_flipper;
    }
}
