package com.netease.mpay.login;

import com.netease.mpay.Logger;

/**
 * Logs what the one-pass (carrier) login met: when each access and prefetch started, and how it
 * ended (status, token or error, time taken, or a timeout).
 */
public class LoginTracker {
    private static final LoginTracker INSTANCE = new LoginTracker();

    /** How one access or prefetch ended. */
    public static class Record {
        public boolean timeout;
        public String status;
        public String token;
        public int errorCode;
        public String errorMessage;
        public long costTime;
    }

    private long accessStart;
    private long prefetchStart;

    public static LoginTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onAccessStart() {
        accessStart = System.currentTimeMillis();
    }

    public synchronized void onAccessResult(Record record) {
        add("access", accessStart, record);
    }

    public synchronized void onPrefetchStart() {
        prefetchStart = System.currentTimeMillis();
    }

    public synchronized void onPrefetchResult(Record record) {
        add("prefetch", prefetchStart, record);
    }

    private void add(String kind, long start, Record record) {
        Logger.d("LoginTracker: " + kind + " started " + start + ": " + record.status + (record.timeout ? " (timeout)" : "")
                + ", code " + record.errorCode + ", " + record.costTime + " ms");
    }
}
