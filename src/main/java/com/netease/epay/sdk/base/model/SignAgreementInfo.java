/*
 * Holds one agreement read from JSON by Gson, and builds tappable text from a list of agreements.
 * The text is the prefix followed by each titled agreement in 《》 brackets, and tapping a title
 * opens that agreement's url in WebViewActivity.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

import java.io.Serializable;
import java.util.List;

/**
 * An agreement the payer accepts: its title and the page showing it.
 */
public class SignAgreementInfo implements Serializable {
    @SerializedName("agreementTitle")
    public String agreementTitle;
    @SerializedName("agreementUrl")
    public String agreementUrl;

    public static CharSequence toLinkableText(Context context, String prefix, List<SignAgreementInfo> infos) {
        // A colorRes of 0 selects the built-in link colour.
        return toLinkableText(context, prefix, infos, 0);
    }

    /**
     * The prefix followed by each agreement's title, each a link opening its page.
     */
    public static CharSequence toLinkableText(final Context context, String prefix, List<SignAgreementInfo> infos, int colorRes) {
        SpannableStringBuilder text = new SpannableStringBuilder(prefix == null ? "" : prefix);
        if (infos == null) {
            return text;
        }
        // 0 means the fixed ARGB colour 0xFF2F80ED. Any other value is read as a colour resource
        // through the context.
        int color = colorRes == 0 ? 0xFF2F80ED : context.getResources().getColor(colorRes);
        for (final SignAgreementInfo info : infos) {
            // A null entry or a null title adds nothing, so a list holding only such entries
            // returns just the prefix.
            if (info == null || info.agreementTitle == null) {
                continue;
            }
            // The span covers the brackets as well. For the prefix "Agree " (6 chars) and the
            // title "X", the text becomes "Agree 《X》" and the span runs from 6 to 9.
            int start = text.length();
            text.append("《").append(info.agreementTitle).append("》");
            text.setSpan(new EpayClickableSpan(false, color) {
                @Override
                public void onClick(View widget) {
                    // The url is read when the link is tapped, so the span shares this info
                    // object.
                    WebViewActivity.launch(context, info.agreementUrl);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
