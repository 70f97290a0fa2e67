/*
 * Every post goes through post(), which wraps the work. Tagged work is also kept in the shared
 * pending list as {tag, wrapper, handler}, so cancelAll can remove it from the right handler. The
 * wrapper takes its own entry off the list before it runs, so the list holds only work that has
 * not started. The list is synchronized because posting, running and cancelling may happen on
 * different threads.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Posts work to a looper; work posted with a tag can be dropped together with cancelAll(tag).
 */
public class UIDispatcher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Object[]> pending = new ArrayList<>();

    public static void runOnUiThread(Runnable runnable) {
        runOnLooperThread(null, runnable, Looper.getMainLooper());
    }

    public static void runOnLooperThread(Object tag, final Runnable runnable, Looper looper) {
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        // Main-looper work reuses MAIN. Any other looper gets a new handler, which is stored in
        // the entry so cancelAll removes the work from that same handler.
        post(tag, runnable, looper == Looper.getMainLooper() ? MAIN : new Handler(looper), 0);
    }

    public static void cancelAll(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (pending) {
            Iterator<Object[]> it = pending.iterator();
            while (it.hasNext()) {
                Object[] entry = it.next();
                // Tags match by identity (==), not equals, so an equal but distinct object cancels
                // nothing.
                if (entry[0] == tag) {
                    ((Handler) entry[2]).removeCallbacks((Runnable) entry[1]);
                    it.remove();
                }
            }
        }
    }

    public static void runOnUiThread(Object tag, Runnable runnable) {
        runOnLooperThread(tag, runnable, Looper.getMainLooper());
    }

    /**
     * Runs the work on the main thread after the delay; a tag lets cancelAll drop it.
     */
    public static void runOnUiThread(Object tag, final Runnable runnable, long delayMillis) {
        post(tag, runnable, MAIN, delayMillis);
    }

    private static void post(Object tag, final Runnable runnable, Handler handler, long delayMillis) {
        final Object[] entry = new Object[]{tag, null, handler};
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(entry);
                }
                runnable.run();
            }
        };
        // The entry and the wrapper refer to each other, so this slot is filled only after both
        // exist.
        entry[1] = wrapper;
        if (tag != null) {
            synchronized (pending) {
                pending.add(entry);
            }
        }
        // Untagged work is never listed and so cannot be cancelled.
        handler.postDelayed(wrapper, delayMillis);
    }
}
