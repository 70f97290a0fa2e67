package com.netease.mpay.server.response;

/**
 * The answer of a web pay login (nothing of it is read).
 */
public class WebLoginResp {
}
