package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * An animated text: the text and an empty view in a flipper that fades between them every animation duration.
 */
public class MyTextAnim extends MyText {

    public MyTextAnim(Context context, Provider provider, String key, int typeface, AnimInfo animInfo) {
        super(context, provider, key, typeface);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_anim);
        mRemoteViews.setInt(R.id.anim_flipper, "setFlipInterval", animInfo.getDuration());
    }

    @Override
    protected int getRootId() {
        return R.id.anim_flipper;
    }
}
