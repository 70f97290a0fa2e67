package com.netease.mpay.widget;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a page's blocking work (an outside SDK's call) off the main thread, and a sleep that
 * gives up quietly when interrupted.
 */
public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mpay-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public void execute(Activity activity, Runnable runnable) {
        executor.execute(runnable);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
