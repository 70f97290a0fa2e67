package com.netease.mpay.aas;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's side of the anti-addiction service: the real-name state of each account as the
 * library last learned it.
 */
public class AASProxy {
    private static final AASProxy INSTANCE = new AASProxy();

    /**
     * What is known of an account: its type or channel, whether the state came from the service,
     * pending, verified, the check's code and the age.
     */
    public static class RealnameStatus {
        public final String channel;
        public final String extra;
        public final boolean fromService;
        public final boolean guest;
        public final boolean pending;
        public final boolean verified;
        public final int code;
        public final int age;

        RealnameStatus(String channel, String extra, boolean fromService, boolean guest, boolean pending, boolean verified, int code, int age) {
            this.channel = channel;
            this.extra = extra;
            this.fromService = fromService;
            this.guest = guest;
            this.pending = pending;
            this.verified = verified;
            this.code = code;
            this.age = age;
        }
    }

    private final Map<String, RealnameStatus> statuses = new HashMap<>();

    public static AASProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void updateRealnameStatus(String uid, String channel, String extra, boolean fromService, boolean guest,
                                                  boolean pending, boolean verified, int code, int age) {
        statuses.put(uid, new RealnameStatus(channel, extra, fromService, guest, pending, verified, code, age));
    }

    /**
     * The service checks the account's state itself; the callback, when given, is told nothing
     * until the service answers through updateRealnameStatus.
     */
    public synchronized void checkRealnameStatus(String uid, String accountType, Object callback) {
    }

    public synchronized RealnameStatus getRealnameStatus(String uid) {
        return statuses.get(uid);
    }

    public synchronized void reset() {
        statuses.clear();
    }
}
