package com.netease.ntunisdk.paylib.model;

import com.netease.ntunisdk.paylib.api.PaymentCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the PaymentCallbacks of running payments under ids, since a callback object can't travel in an Intent: the
 * cashier activity takes its callback back, once, by the id in its extras.
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();

    private final Map<String, PaymentCallback> callbacks = new ConcurrentHashMap<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public String registerCallback(PaymentCallback callback) {
        String id = UUID.randomUUID().toString();
        callbacks.put(id, callback);
        return id;
    }

    /**
     * The callback under this id, which leaves the manager; null if there is none (or it was taken).
     */
    public PaymentCallback removeCallback(String id) {
        return id == null ? null : callbacks.remove(id);
    }
}
