package com.netease.epay.sdk.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Services one part of the SDK (or the host, in plugin mode) offers another, by interface.
 */
public class ApiProxyManager {
    private static final ApiProxyManager instance = new ApiProxyManager();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ApiProxyManager get() {
        return instance;
    }

    public synchronized <T> void register(Class<T> api, T impl) {
        services.put(api, impl);
    }

    /**
     * The registered implementation, or null.
     */
    public synchronized <T> T visit(Class<T> api) {
        return api.cast(services.get(api));
    }
}
