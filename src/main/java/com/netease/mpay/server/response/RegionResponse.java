package com.netease.mpay.server.response;

/**
 * The region the server pays the order in.
 */
public class RegionResponse {
    public String region;
}
