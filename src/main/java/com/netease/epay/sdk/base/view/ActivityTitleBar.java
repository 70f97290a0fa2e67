/*
 * Builds the bar in code, adding children in order: back, an empty weighted TextView, done, then
 * close. done and close start out GONE, and the setters show, label and wire them.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * The title bar of an SDK activity: back (the page's back), a title, an optional done text on
 * the right and an optional close button.
 */
public class ActivityTitleBar extends LinearLayout {
    private final TextView done;
    private final TextView close;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp is turned into pixels by density and truncated: at density 3 the padding is 24 px
        // on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setOnClickListener(v -> {
            // Back works only when the bar sits in an SdkActivity; in any other context the click
            // does nothing.
            if (getContext() instanceof SdkActivity) {
                ((SdkActivity) getContext()).back(v);
            }
        });
        addView(back);
        // A width of 0 with weight 1 makes this view take all the space left, pushing done and
        // close to the right end.
        addView(new TextView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        done = new TextView(context);
        done.setVisibility(GONE);
        addView(done);
        close = new TextView(context);
        close.setText("关闭");
        close.setVisibility(GONE);
        addView(close);
    }

    public void setDoneShow(boolean show) {
        done.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneText(String text) {
        done.setText(text);
    }

    /**
     * The context resolves a colour resource id, so colorRes must be an id, not a colour value.
     */
    public void setDoneTextColor(Context context, int colorRes) {
        done.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * unit is a TypedValue unit such as COMPLEX_UNIT_SP.
     */
    public void setDoneTextSize(int unit, float size) {
        done.setTextSize(unit, size);
    }

    public void setDoneListener(OnClickListener listener) {
        done.setOnClickListener(listener);
    }

    public void setCloseShow(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }
}
