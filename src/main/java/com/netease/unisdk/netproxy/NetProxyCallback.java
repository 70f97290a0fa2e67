package com.netease.unisdk.netproxy;

/**
 * The answer to one NetProxyManager.request: code 0 with the response headers (JSON) and the decoded body, or an
 * error code (1 no UniSDK, 2 bad URL, 3 timed out, 4 request not sent) with nulls.
 */
public interface NetProxyCallback {
    void onResult(int code, String headers, String body);
}
