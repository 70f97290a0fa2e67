/*
 * Runs one ProtocolCallable off the UI thread and hands its outcome to a callback on the UI
 * thread. Callers chain setSituation, submitTask and setCallback, then call execute. The fields
 * are read only when the background job runs, so setting them after execute races with that job.
 * The integer from call() becomes the ProtocolResult code.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.utils.AsyncTask;
import com.netease.ntunisdk.external.protocol.utils.SysHelper;

public class ProtocolExecutor {
    private Situation mSituation;
    private ProtocolCallable<Integer> task;
    private OnProtocolCallback callback;

    public ProtocolExecutor setSituation(Situation situation) {
        this.mSituation = situation;
        return this;
    }

    public ProtocolExecutor submitTask(ProtocolCallable<Integer> task) {
        this.task = task;
        return this;
    }

    public ProtocolExecutor setCallback(OnProtocolCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        AsyncTask.concurrentExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        int result = task.call();
                        // Takes the situation the task ended in, so the result reports the task's
                        // situation rather than the one passed to setSituation.
                        mSituation = task.mSituation;
                        onPostResult(mSituation, new ProtocolResult(mSituation, result, task.mProtocolInfo));
                    } else {
                        onPostResult(mSituation, new ProtocolResult(mSituation, ProtocolResult.RESULT_UNKNOWN, null));
                    }
                } catch (Exception e) {
                    // An exception from call() is reported as RESULT_UNKNOWN, still attaching
                    // whatever protocol info the task holds.
                    onPostResult(mSituation, new ProtocolResult(mSituation, ProtocolResult.RESULT_UNKNOWN, task.mProtocolInfo));
                }
            }
        });
    }

    private void onPostResult(final Situation situation, final ProtocolResult result) {
        SysHelper.postDelayedOnUIThread(new Runnable() {
            @Override
            public void run() {
                // With no callback set, the result is dropped without notice.
                if (callback != null) callback.onFinish(result);
            }
        }, 0L);
    }
}
