/*
 * An input whose clear mark (the right-hand drawable) empties it when tapped.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Only the release of a touch over the right-hand drawable clears the text; every other touch, and
 * any touch when no such drawable is set, goes through the normal EditText handling.
 */
public class CleanUpEditText extends EditText {
    public CleanUpEditText(Context context) {
        super(context);
    }

    public CleanUpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        // The hit zone is the drawable's width measured in from the right padding edge. For
        // example, with width 300, right padding 10 and a 24 px wide drawable, any x of 266 or
        // more counts. Returning true consumes the release, so the normal handling, such as moving
        // the cursor, does not also run.
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
