package com.netease.mpay.task;

/**
 * One-pass login tokens: the carrier's access code (token) and the SDK's token (secret).
 */
public class OnePassTokens {
    public static class TokenPair {
        public final String token;
        public final String secret;

        public TokenPair(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }
}
