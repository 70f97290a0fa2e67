package com.netease.mpay.login;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a login flow keeps while it runs; a logout forgets them.
 */
public class LoginCache {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void clear() {
        VALUES.clear();
    }
}
