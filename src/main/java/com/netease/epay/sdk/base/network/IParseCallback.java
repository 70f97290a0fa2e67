package com.netease.epay.sdk.base.network;

/**
 * A product's own step before an answer is parsed: gives the decrypted answer of an encrypted
 * endpoint, or null to leave the answer as it is.
 */
public interface IParseCallback {
    String parse(String url, String response);
}
