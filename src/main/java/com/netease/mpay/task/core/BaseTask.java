package com.netease.mpay.task.core;

import android.os.AsyncTask;

/**
 * A long task of a page: its work off the main thread, its progress and end on it; started on the
 * shared pool so several can run at once.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @SafeVarargs
    public final BaseTask<Params, Progress, Result> startTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
