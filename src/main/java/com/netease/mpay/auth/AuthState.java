package com.netease.mpay.auth;

import android.content.Context;

import java.security.SecureRandom;

/**
 * The state values sent with third-party authorization requests; the service hands them back
 * with its answer.
 */
public class AuthState {

    /**
     * A fresh random state for each WeChat authorization.
     */
    public static class WeixinStateGenerator {
        private static final SecureRandom RANDOM = new SecureRandom();

        public WeixinStateGenerator(Context context) {
        }

        public String generate() {
            return "mpay_" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        }
    }
}
