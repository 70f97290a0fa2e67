/*
 * Represents split payment as a pay chooser with a fixed title.
 */
package com.netease.epay.sdk.base_pay.model;

public class SplitInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return "分次支付";
    }
}
