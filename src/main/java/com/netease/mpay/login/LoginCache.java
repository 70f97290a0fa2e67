package com.netease.mpay.login;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a login flow keeps while it runs; a logout forgets them.
 */
public class LoginCache {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static synchronized Object get(String key) {
        return VALUES.get(key);
    }

    public static synchronized void clear() {
        VALUES.clear();
    }
}
