/*
 * The title bar of an SDK page: back and close buttons, the title with its subtitle and logo, a
 * help mark and a right-hand text (RightText) that pages may turn into a link.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * All children are built in code and added in left-to-right order: back, logo, the title column,
 * help, right text and close. Logo, subtitle, help and right text start hidden, while back and
 * close start shown.
 */
public class FragmentTitleBar extends LinearLayout {

    private final TextView back;
    private final TextView title;
    private final TextView subtitle;
    private final View logo;
    private final View help;
    private final RightText rightText;
    private final TextView close;

    public FragmentTitleBar(Context context) {
        this(context, null);
    }

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 8 dp turned into pixels by the screen density, so a density of 3 gives 24
        // px on every side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        back = new TextView(context);
        back.setText("返回");
        back.setContentDescription("返回");
        addView(back);
        logo = new ImageView(context);
        logo.setVisibility(GONE);
        addView(logo);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titles.setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setVisibility(GONE);
        titles.addView(title);
        titles.addView(subtitle);
        // A width of 0 with weight 1 lets the title column take all the room the other children
        // leave. This keeps the title between the side buttons, which only wrap their content.
        addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // help is held as a plain View, so it has to be cast to TextView before its text can be
        // set.
        help = new TextView(context);
        ((TextView) help).setText("?");
        help.setVisibility(GONE);
        addView(help);
        // The right-hand TextView is kept in no field of its own. It is reached only through the
        // RightText wrapper, and it stays hidden until show() is called.
        TextView right = new TextView(context);
        right.setVisibility(GONE);
        addView(right);
        rightText = new RightText(right);
        close = new TextView(context);
        close.setText("关闭");
        close.setContentDescription("关闭");
        addView(close);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitleShow(boolean show) {
        subtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoVisibility(boolean show) {
        logo.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackShow(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseShow(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The resource goes into the left slot, and 0 leaves the other slots empty. Passing 0 as resId
     * removes the back icon.
     */
    public void setBackIcon(int resId) {
        back.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setHelpShow(boolean show) {
        help.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Each call returns the same wrapper, so chains from different callers all change the one
     * view.
     */
    public RightText getRightText() {
        return rightText;
    }

    public View getBackView() {
        return back;
    }

    public View getCloseView() {
        return close;
    }

    /**
     * The right-hand text, set up in one chain.
     */
    public static class RightText {
        private final TextView view;

        RightText(TextView view) {
            this.view = view;
        }

        /**
         * Nothing in this class hides the text again once it has been shown.
         */
        public RightText show() {
            view.setVisibility(VISIBLE);
            return this;
        }

        public RightText setText(String text) {
            view.setText(text);
            return this;
        }

        public RightText setTextColor(int color) {
            view.setTextColor(color);
            return this;
        }

        /**
         * The unit is one of the TypedValue size units, for example COMPLEX_UNIT_SP, and size is
         * read in that unit.
         */
        public RightText setTextSize(int unit, float size) {
            view.setTextSize(unit, size);
            return this;
        }

        public RightText setOnClickListener(OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }
    }
}
