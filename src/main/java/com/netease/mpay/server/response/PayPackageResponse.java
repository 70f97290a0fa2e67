package com.netease.mpay.server.response;

/**
 * The pay package for the host program (see TiktokPayInfo).
 */
public class PayPackageResponse extends TiktokPayInfo {
}
