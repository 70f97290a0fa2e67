/*
 * Stand-in for the host-app data channel of the epay app (app AppDataSeepIn): values the host app
 * puts in, with a version that moves on each change. Nothing is put in outside the epay app.
 */
package com.netease.epay.app;

import java.util.HashMap;
import java.util.Map;

public class AppDataSeepIn {
    private static final Map<String, String> values = new HashMap<>();
    private static int version;

    public static synchronized int seepVersion() {
        return version;
    }

    public static synchronized String read(String key) {
        return values.get(key);
    }
}
