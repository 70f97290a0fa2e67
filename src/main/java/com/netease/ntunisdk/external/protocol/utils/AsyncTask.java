package com.netease.ntunisdk.external.protocol.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the protocol module's work off the calling thread, several at a time.
 */
public class AsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void concurrentExecute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
