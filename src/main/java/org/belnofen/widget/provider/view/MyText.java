/*
 * Wraps a remote TextView, or a clock view for "time-clock-digital" elements. Each setter forwards
 * a value to the view id one_text through RemoteViews. Some setters call view methods by name,
 * such as setGravity, setLineHeight, setLetterSpacing, setMaxLines and the clock format setters.
 * Typeface flags are 1 for bold, 2 for italic and 3 for both.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.text.HtmlCompat;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;

public class MyText extends MyView {

    public MyText(Context context, Provider provider, String key, int typeface) {
        super(context, provider);
        // The clock layouts support the setFormat12Hour and setFormat24Hour calls. Flag 3 has no
        // clock variant and falls to the plain clock layout.
        if ("time-clock-digital".equals(key)) {
            if (1 == typeface)
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_bold);
            else if (2 == typeface) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_italic);
            } else {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock);
            }
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
        }
    }

    @Override
    public int getId() {
        return R.id.one_text;
    }

    /**
     * Style is applied by wrapping the text in HTML tags parsed with HtmlCompat. The italic
     * variants add a trailing space inside the tags, and flag 0 or any unknown flag sets the text
     * unchanged.
     */
    public void setText(String text, int typeface) {
        if (typeface == 2) {
            String htmlText = "<i>" + text + " </i>";
            mRemoteViews.setTextViewText(getId(), HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else if (typeface == 1) {
            String htmlText = "<b>" + text + "</b>";
            mRemoteViews.setTextViewText(getId(), HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else  if (typeface == 3) {
            String htmlText = "<i><b>" + text + " </b></i>";
            mRemoteViews.setTextViewText(getId(), HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            mRemoteViews.setTextViewText(getId(), text);
        }
    }

    public void setFormat12Hour(String format) {
        // Invokes the clock view's setFormat12Hour by name through RemoteViews.
        mRemoteViews.setCharSequence(getId(), "setFormat12Hour", format);
    }

    public void setFormat24Hour(String format) {
        mRemoteViews.setCharSequence(getId(), "setFormat24Hour", format);
    }

    public void setTextColor(String textColor) {
        mRemoteViews.setTextColor(getId(), ColorUtil.hexStr2Rgb(textColor));
    }

    public void setTextColor(int textColor) {
        mRemoteViews.setTextColor(getId(), textColor);
    }

    public void setTextSize(float scale, float textSize) {
        // The size is in sp multiplied by scale; size 12 at scale 1.5 becomes 18 sp.
        mRemoteViews.setTextViewTextSize(getId(), TypedValue.COMPLEX_UNIT_SP, scale * textSize);
    }

    public void setLineSpacing(float lineHeight) {
    }

    public void setAlign(int align) {
        mRemoteViews.setInt(getId(), "setGravity", align);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mRemoteViews.setViewPadding(getId(), left, top, right, bottom);
    }

    public void setLineHeight(float scale, float lineHeight) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Converts to pixels and rounds; scale 1, density 2 and line height 20 give 40 px.
        int lineHeightD = (int) (scale * density * lineHeight + 0.5f);
        mRemoteViews.setInt(getId(), "setLineHeight", lineHeightD);
    }

    public void setKerning(float scale, float letterSpacing, Integer textSize) {
        // Letter spacing is set in ems, so the absolute spacing is divided by the unscaled text
        // size.
        mRemoteViews.setFloat(getId(), "setLetterSpacing", scale*letterSpacing/textSize);
    }

    public void setLineLimit(int lineLimit) {
        // Caps the number of displayed lines through the view's setMaxLines.
        mRemoteViews.setInt(getId(), "setMaxLines", lineLimit);
    }
}
