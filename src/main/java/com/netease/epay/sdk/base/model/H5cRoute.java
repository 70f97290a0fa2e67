package com.netease.epay.sdk.base.model;

/**
 * One H5C route the server gives: the key a page is known by and its url.
 */
public class H5cRoute {
    public String key;
    public String url;
}
