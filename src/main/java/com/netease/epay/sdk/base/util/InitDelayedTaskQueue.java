package com.netease.epay.sdk.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Init work held back until the device is registered; executeBatch runs and drops what is queued.
 */
public class InitDelayedTaskQueue {
    private static final InitDelayedTaskQueue instance = new InitDelayedTaskQueue();
    private final List<Runnable> tasks = new ArrayList<>();

    public static InitDelayedTaskQueue get() {
        return instance;
    }

    public void executeBatch() {
        List<Runnable> batch;
        synchronized (tasks) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            try {
                task.run();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP01F0");
            }
        }
    }
}
