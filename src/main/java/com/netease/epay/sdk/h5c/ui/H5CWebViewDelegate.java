package com.netease.epay.sdk.h5c.ui;

/**
 * What the H5C page's loading did: how often the offline package served a resource.
 */
public class H5CWebViewDelegate {
    public int offlineOldSourceHitTimes;
    public int offlineSourceHitTimes;
    public boolean offlineSourceEntryHit;
}
