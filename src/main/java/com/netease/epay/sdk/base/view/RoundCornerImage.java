/*
 * Clips the image to a rounded rectangle with a 4 dp radius. It gives the view an outline provider
 * and turns on outline clipping, so the content is cut at the corners.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image view with rounded corners.
 */
public class RoundCornerImage extends ImageView {
    public RoundCornerImage(Context context) {
        this(context, null);
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 4 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline reads the view's size at the moment it is asked for, not at
                // construction, when the width and height are still 0.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
