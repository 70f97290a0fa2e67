/*
 * Represents split payment of a large amount, with a fixed title.
 */
package com.netease.epay.sdk.base_pay.model;

public class SplitLargeAmountInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return "大额分次支付";
    }
}
