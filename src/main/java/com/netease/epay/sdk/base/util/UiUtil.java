/*
 * Gathers view helpers: dp and screen measures, orientation checks, sizing a ListView to its rows,
 * and restyling the links of a TextView. The link helper replaces each URLSpan with one drawn in a
 * given colour. An OnTextLinkUrlClickListener gets the click before the default opening of the
 * url.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class UiUtil {

    public interface OnTextLinkUrlClickListener {
        /**
         * @return true when the click was handled here
         */
        boolean onClick(Context context, String url);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel before the cast: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandScape(Context context) {
        return context != null && isLandScape(context.getResources());
    }

    public static boolean isLandScape(Resources resources) {
        // A square or undefined orientation counts as not landscape.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gives a list view inside a scrolling page the height of all its rows.
     */
    public static void updateHeightExactly(ListView listView) {
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // The list's current width is an upper bound for each row.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, so every adapter position is
            // inflated once here.
            View item = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each row take its full natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Dividers sit only between rows: 3 rows of 40 px with 1 px dividers give 120 + 2 = 122
        // px, and zero rows give 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static <T extends View> T findById(View view, int id) {
        // The return type is inferred at the call site, so asking for the wrong view type fails
        // there with ClassCastException.
        return view == null ? null : view.findViewById(id);
    }

    public static void optimizeTextViewLinkify(TextView textView, int linkColor) {
        optimizeTextViewLinkify(textView, linkColor, false, null);
    }

    /**
     * Gives the links of the text view the link colour, with or without underline; a listener may
     * take over the click of a url.
     */
    public static void optimizeTextViewLinkify(TextView textView, final int linkColor, final boolean showUnderLine,
                                               final OnTextLinkUrlClickListener listener) {
        // Text that is not spannable holds no spans to restyle, so only the link colour is set.
        if (textView == null || !(textView.getText() instanceof Spannable)) {
            if (textView != null) {
                textView.setLinkTextColor(linkColor);
            }
            return;
        }
        Spannable text = (Spannable) textView.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans.length == 0) {
            textView.setLinkTextColor(linkColor);
            return;
        }
        // The spans are rebuilt on a copy, and the copy is set back in one setText call.
        SpannableString result = new SpannableString(text);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            result.removeSpan(span);
            // The subclass sets the colour and underline when drawing. Its click gives the
            // listener the first chance.
            result.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(showUnderLine);
                }

                @Override
                public void onClick(View widget) {
                    // super.onClick opens the url with an ACTION_VIEW intent. It runs when there
                    // is no listener or the listener returns false.
                    if (listener == null || !listener.onClick(widget.getContext(), getURL())) {
                        super.onClick(widget);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(result);
    }

    /**
     * True when the activity keeps a fixed orientation.
     */
    public static boolean shouldLockScreenOrientation(Activity activity) {
        // Only UNSPECIFIED counts as free; any other requested orientation returns true.
        return activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
