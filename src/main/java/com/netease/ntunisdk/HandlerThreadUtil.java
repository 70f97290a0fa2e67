/*
 * Lazily creates one started background HandlerThread and hands the same instance to every caller,
 * using double-checked locking on the class.
 */
package com.netease.ntunisdk;

import android.os.HandlerThread;

public class HandlerThreadUtil {

    private static volatile HandlerThread handlerThread;

    private HandlerThreadUtil() {
    }

    public static HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            synchronized (HandlerThreadUtil.class) {
                if (handlerThread == null) {
                    HandlerThread thread = new HandlerThread("HandlerThreadUtil");
                    thread.start();
                    // Published only after start(), so the lock-free read above never returns an
                    // unstarted thread.
                    handlerThread = thread;
                }
            }
        }
        return handlerThread;
    }
}
