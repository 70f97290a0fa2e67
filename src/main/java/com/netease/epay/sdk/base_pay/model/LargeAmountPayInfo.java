/*
 * Represents the large-amount method. It is usable exactly when the inherited redirectUrl is set,
 * and its title is the server's or a default.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base_pay.R;

/**
 * Paying a large amount on the bank's web page (redirectUrl).
 */
public class LargeAmountPayInfo extends BaseSplitInfo {
    @SerializedName("title")
    public String title;

    @Override
    public boolean isUsable() {
        // A null redirectUrl means there is no bank page to pay on.
        return redirectUrl != null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public String getTitle() {
        return title == null ? "大额支付" : title;
    }
}
