/*
 * Measures roughly how long each app launch runs by repeatedly saving the time since startup into
 * SharedPreferences. getInstance builds one recorder whose RecordHandler runs on the shared
 * HandlerThread. Once a caller posts a first message to recordHandler, each handled message
 * schedules the next one from the regulations table. Each message also writes the elapsed time
 * into this launch's slot of a six-slot ring. getRecordedDurations reads that ring back, newest
 * earlier launch first.
 */
package com.netease.ntunisdk.atr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.netease.ntunisdk.HandlerThreadUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Vector;

public class AppTimeRecorder {

    final public Handler recordHandler;
    private final SharedPreferences preferences;

    private AppTimeRecorder(Context context) {
        assert context != null;
        preferences = context.getSharedPreferences("AppTimeRecorder_v2", Context.MODE_PRIVATE);
        recordHandler = new RecordHandler(HandlerThreadUtil.getHandlerThread().getLooper(), preferences, regulations);
    }

    /**
     * A regulation fires cnt+1 times because it is dropped only when cnt goes below zero, so (10,
     * 10) gives eleven 10 ms delays. The five entries add up to 69210 ms, after which the chain
     * stops. cnt is decremented in place on these static objects.
     */
    private static final Regulation[] regulations = new Regulation[]{
            new Regulation(10, 10),
            new Regulation(100, 10),
            new Regulation(1000, 10),
            new Regulation(2000, 5),
            new Regulation(5000, 8)
    };

    static final class Regulation {
        long delayMilliSec;
        int cnt;

        Regulation(long delayMilliSec, int cnt) {
            this.delayMilliSec = delayMilliSec;
            this.cnt = cnt;
        }

        @Override
        public final String toString() {
            return "Regulation{" +
                    "delayMilliSec=" + delayMilliSec +
                    ", cnt=" + cnt +
                    '}';
        }
    }

    final static class RecordHandler extends Handler {
        private final long startTimeMillis;
        private int elapsedMillis;
        private final Vector<Regulation> pendingRegulations = new Vector<Regulation>();
        private final WeakReference<SharedPreferences> preferencesRef;
        private final int newCount;
        private final int newPointer;
        private Regulation currentRegulation;

        RecordHandler(Looper looper, SharedPreferences preferences, Regulation... regulations) {
            super(looper);
            pendingRegulations.addAll(Arrays.asList(regulations));
            startTimeMillis = System.currentTimeMillis();
            elapsedMillis = 0;
            preferencesRef = new WeakReference<SharedPreferences>(preferences);
            // CNT counts launches, capped at 6, and PTR cycles through six slots; with nothing
            // stored PTR is -1, so the first launch uses slot 0 and the seventh wraps back to slot
            // 0.
            newCount = Math.min(preferences.getInt("CNT", 0) + 1, 6);
            final int pointer = preferences.getInt("PTR", -1);
            newPointer = (pointer + 1) % 6;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (currentRegulation == null) {
                if (pendingRegulations == null || pendingRegulations.isEmpty()) {
                    Log.i("AppTimeRecorder_v2", "app time recorder end");
                    return;
                }
                currentRegulation = pendingRegulations.remove(0);
            }

            if (currentRegulation != null) {
                Log.i("AppTimeRecorder_v2", currentRegulation + "");
                currentRegulation.cnt--;
                // Measured from handler construction and cut to int; rewritten on every message,
                // so the slot ends with the last value before the process stopped or the schedule
                // ran out.
                elapsedMillis = (int) (System.currentTimeMillis() - startTimeMillis);
                sendEmptyMessageDelayed(0, currentRegulation.delayMilliSec);
                if (currentRegulation.cnt < 0) {
                    currentRegulation = null;
                }
                if (this.preferencesRef.get() != null) {
                    this.preferencesRef.get().edit()
                            .putInt("CNT", newCount).putInt("PTR", newPointer)
                            .putInt("RECORD_" + newPointer, elapsedMillis).commit();
                }
            } else {
                Log.e("AppTimeRecorder_v2", "Error happen.");
            }
        }
    }

    private static AppTimeRecorder instance;

    public static AppTimeRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AppTimeRecorder(context);
        }
        return instance;
    }

    public final int[] getRecordedDurations() {
        final int count = preferences.getInt("CNT", 0);
        // With at most one launch counted there is no earlier launch, so a single zero is
        // returned.
        if (1 >= count) {
            return new int[]{0};
        }
        final int[] results = new int[count - 1];
        final int[] durations = new int[count - 1];
        try {
            int dst = 0;
            int iLatest = 0;
            final int ptr = preferences.getInt("PTR", 0);
            // Skips slot PTR, which is this launch's slot once the handler has written. iLatest
            // becomes the position of the slot before it: with count 6 and PTR 2, durations holds
            // slots 0,1,3,4,5, iLatest is 1, and results are slots 1,0,5,4,3.
            for (int i = 0; i < count; i++) {
                if (i != ptr) {
                    durations[dst] = preferences.getInt("RECORD_" + i, 0);
                    dst++;
                } else {
                    // Duplicate record here, choose previous one.
                    iLatest = dst - 1;
                }
            }
            for (int i = 0; i < results.length; i++) {
                if (iLatest < 0) {
                    iLatest = durations.length - 1;
                }
                results[i] = durations[iLatest];
                iLatest--;
                if (iLatest < 0) {
                    iLatest = durations.length - 1;
                }
            }
        } catch (Exception ignore) {
        }
        return results;
    }
}
