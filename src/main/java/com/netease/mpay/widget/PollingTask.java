package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Asks the server the same question again and again (a fresh task from createTask each time, run
 * without the loading view) until onPollResult says the answer is final, stop is called or the
 * page is gone. A failed poll goes to onFailure: a logout stops, any other failure asks again.
 */
public abstract class PollingTask {
    public static final long INTERVAL_MS = 2000;

    protected final Activity activity;
    /** What is polled for (the order). */
    protected final String id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public PollingTask(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public abstract BaseTask2 createTask(TaskCallback taskCallback);

    /** True: the answer is final and polling ends. */
    public abstract boolean onPollResult(Object data);

    public abstract void onPollEnd();

    public void onFailure(TaskCallback.TaskErrorCode error, String message) {
        if (error == TaskCallback.TaskErrorCode.ERR_LOGOUT) {
            stop();
            onPollEnd();
        } else {
            schedule();
        }
    }

    public void start() {
        running = true;
        poll();
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void poll() {
        if (!running || activity.isFinishing()) {
            return;
        }
        createTask(new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!running) {
                    return;
                }
                if (onPollResult(result)) {
                    stop();
                    onPollEnd();
                } else {
                    schedule();
                }
            }

            @Override
            public void onError(TaskErrorCode code, String message) {
                if (running) {
                    onFailure(code, message);
                }
            }
        }).startQuietly().execute();
    }

    private void schedule() {
        if (running) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, INTERVAL_MS);
        }
    }
}
