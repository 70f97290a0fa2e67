package com.netease.mpay.widget;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A value one thread waits for and another sets once: await returns when it is set or the timeout
 * has passed (get is then null).
 */
public class BlockingResult {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Object value;
    private volatile long timeoutMillis;

    public void set(Object value) {
        if (latch.getCount() > 0) {
            this.value = value;
            latch.countDown();
        }
    }

    public Object get() {
        return value;
    }

    public void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void await() {
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
