package com.netease.mpay;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's process-wide state: the table of the game's callbacks (only their ids travel in
 * intents) and the entries that start the login pages.
 */
public class AppContext {
    private static volatile AppContext instance;

    public final Callbacks callbacks = new Callbacks();

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * Objects handed across activities by id. Ids start at 0 and are never reused; -1 means none.
     */
    public static class Callbacks {
        private final Map<Long, Object> table = new HashMap<>();
        private long nextId = 0;

        public synchronized long register(Object callback) {
            long id = nextId++;
            table.put(id, callback);
            return id;
        }

        public synchronized Object get(long id) {
            return table.get(id);
        }
    }
}
