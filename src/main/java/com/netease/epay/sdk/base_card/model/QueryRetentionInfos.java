package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.util.SdkGson;

import java.util.List;

/**
 * The answer of query_retention_info.htm: what the page offers a payer about to leave adding a
 * card. toString gives it as JSON for the retain dialog.
 */
public class QueryRetentionInfos {
    public List<RetentionInfo> retentionInfos;

    public static class RetentionInfo {
        public String retentionType;
        public String title;
        public String desc;
    }

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
