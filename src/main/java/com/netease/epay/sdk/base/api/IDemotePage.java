package com.netease.epay.sdk.base.api;

/**
 * A page that shows a demotion's backup H5 page itself.
 */
public interface IDemotePage {
    void gotoH5(String url);
}
