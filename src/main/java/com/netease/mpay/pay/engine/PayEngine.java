/*
 * Polls the server for an order's payment result and reports the outcome through an
 * OrderResultCallback. pollOrderResult starts a loop: continueQuery posts a delayed call to
 * pollOrderResultInternal, which either reschedules itself or runs a PayConfirmTask. That task's
 * PollQueryCallback finishes on success or failure and reschedules while the order is pending. A
 * lifecycle observer gates querying: a resume must last one second before the loop may query, each
 * resume also fires a one-shot queryOrderResult after 200 ms, and destroy stops polling. Static
 * flags shared by all instances can also hold back querying, and stopRequested ends every path at
 * its next check.
 */
package com.netease.mpay.pay.engine;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayConfirmTask;

import java.util.Timer;
import java.util.TimerTask;

public class PayEngine {
    private final FragmentActivity activity;
    private final CheckstandIntentParams params;
    /**
     * Package-visible so the static PollQueryCallback and its retry listener can call finish
     * through their engine reference.
     */
    final OrderResultCallback resultHandler;
    // set only after the activity has stayed resumed for one second
    private volatile boolean activityResumed = false;
    private volatile boolean polling = false;
    /**
     * Starts true, so queryOrderResult and any posted step return at once until pollOrderResult
     * clears it. stopPollOrderResult sets it back.
     */
    private volatile boolean stopRequested = true;
    private final PollErrorPrompter errorHandler;

    /**
     * Static, so it spans every engine. While it is true, setCanStartPolling leaves
     * canStartPolling unchanged, including the reset attempted by stopPollOrderResult.
     */
    private static volatile boolean inDepositStatus = false;

    private static volatile boolean canStartPolling = false;


    /**
     * Starts the loop, and the polling flag makes a second call during an active loop return at
     * once. The first query comes no sooner than one interval later. For example, 3000 ms gives
     * the first PayConfirmTask at 3 s at the earliest, then one every 3 s after each pending
     * result.
     */
    public void pollOrderResult(final long intervalMillis) {
        Logger.d("PollOrderResultEngine pollOrderResult: " + polling);
        boolean loopPending = polling;
        stopRequested = false;
        if (loopPending) {
            return;
        }
        polling = true;

        continueQuery(intervalMillis);
    }

    /**
     * One loop step. While canStartPolling is false or the activity has not stayed resumed for a
     * full second, it only schedules the next step, so the loop keeps ticking at the same interval
     * until querying is allowed.
     */
    private void pollOrderResultInternal(final long intervalMillis) {
        if (checkShouldStop()) {
            return;
        }
        if (!canStartPolling) {
            Logger.d("PollOrderResultEngine pollOrderResultInternal, on CANNOT, only schedule");
            continueQuery(intervalMillis);
            return;
        }
        if (!activityResumed) {
            Logger.d("PollOrderResultEngine pollOrderResultInternal, on PAUSE, only schedule");
            continueQuery(intervalMillis);
            return;
        }

        PayConfirmTask task = new PayConfirmTask(activity, params.getGameId(), params.getUid(), params.orderId, false, new PollQueryCallback(this, intervalMillis));
        if (params.needConfirmation) {
            task.enableConfirmation();
        }
        task.execute();
    }

    /**
     * Clears polling when it reports a stop, so a later pollOrderResult can start a fresh loop.
     * Every step and callback checks it first, so a stop takes effect at the next check.
     */
    final boolean checkShouldStop() {
        if (stopRequested) {
            Logger.d("PollOrderResultEngine checkShouldStop true, force stop");
            polling = false;
            return true;
        }
        return false;
    }

    private void continueQuery(final long intervalMillis) {
        if (checkShouldStop()) {
            Logger.d("PollOrderResultEngine continueQuery, force stop");
            return;
        }
        // A no-argument Handler binds to the calling thread's Looper, so the caller needs a
        // Looper, and the step runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderResultInternal(intervalMillis);
            }
        }, intervalMillis);
    }

    /**
     * One-shot query with no rescheduling. Only a successful result calls finish; pending or
     * failed results and errors end here with no further action.
     */
    public void queryOrderResult() {
        Logger.d("PollOrderResultEngine queryOrderResult");
        if (checkShouldStop()) {
            return;
        }
        if (!canStartPolling) {
            Logger.d("PollOrderResultEngine queryOrderResult, on CANNOT, ignore");
            return;
        }

        PayConfirmTask task = new PayConfirmTask(activity, params.getGameId(), params.getUid(), params.orderId, false, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                handleQueryResult((PayResultResponse) o);
            }

            public void handleQueryResult(PayResultResponse result) {
                if (checkShouldStop()) {
                    return;
                }
                if (result.isSuccess()) {
                    resultHandler.setResult(result).finish(0, PaymentResult.SUCCESS, null);
                }
            }

            @Override
            public void onError(TaskErrorCode error, String message) {
            }
        });
        if (params.needConfirmation) {
            task.enableConfirmation();
        }
        task.execute();
    }

    /**
     * Only requests the stop. A step already posted or a task in flight returns at its next
     * checkShouldStop, and that check also clears polling.
     */
    public void stopPollOrderResult() {
        Logger.d("PollOrderResultEngine stopPollOrderResult: " + polling);
        stopRequested = true;
        setCanStartPolling(false);
    }


    public static void setInDepositStatus(boolean inDepositStatus) {
        Logger.d("PollOrderResultEngine setInDepositStatus " + inDepositStatus);
        PayEngine.inDepositStatus = inDepositStatus;
    }

    public static void setCanStartPolling(boolean canStartPolling) {
        if (inDepositStatus) {
            return;
        }
        Logger.d("PollOrderResultEngine setCanStartPolling " + canStartPolling);
        PayEngine.canStartPolling = canStartPolling;
    }

    public PayEngine(final FragmentActivity activity, final CheckstandIntentParams params, OrderResultCallback resultHandler, PollErrorPrompter errorHandler) {
        this.activity = activity;
        this.params = params;
        this.resultHandler = resultHandler;
        this.errorHandler = errorHandler;
        this.activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            // Holds the pending one-second resume check. It is replaced on every resume and
            // cancelled on pause, so a pause within the second keeps activityResumed false.
            private Timer timer;

            private boolean isResumed() {
                return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            }

            private void handleDestroy() {
                Logger.d("PollOrderResultEngine onDestroy");
                PayEngine.this.stopPollOrderResult();
            }

            private void handlePause() {
                Logger.d("PollOrderResultEngine onPause");
                activityResumed = false;
                cancelTimer();
            }

            // The 200 ms query is independent of the one-second gate. A result can therefore be
            // picked up soon after returning to the activity, while the regular loop still waits
            // for activityResumed.
            private void handleResume() {
                Logger.d("PollOrderResultEngine onResume");
                cancelTimer();
                scheduleResumeCheck();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            Logger.d("PollOrderResultEngine check mIsActivityResumed false, queryOrderResult ignored");
                            return;
                        }
                        queryOrderResult();
                    }
                }, 200);

            }

            private void scheduleResumeCheck() {
                timer = new Timer();
                // Timer runs this task on its own background thread, which is why activityResumed
                // is volatile.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            Logger.d("PollOrderResultEngine onResume 1s later check passed");
                            activityResumed = true;
                        }
                    }
                }, 1000);
            }

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    handleResume();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    handlePause();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    handleDestroy();
                }
            }

            private void cancelTimer() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }


    public interface PollErrorPrompter {
        void promptError(TaskCallback.TaskErrorCode errorCode, String message, boolean cancellable, PayBaseActivity.PayActionListener payActionListener);
    }

    /**
     * Static nested, so it reaches the engine only through its field. delayMillis is carried so
     * every reschedule keeps the interval the loop started with.
     */
    static class PollQueryCallback implements TaskCallback {
        final PayEngine engine;
        final long delayMillis;

        PollQueryCallback(PayEngine engine, long delayMillis) {
            this.engine = engine;
            this.delayMillis = delayMillis;
        }

        @Override
        public void onSuccess(Object o) {
            handleQueryResult((PayResultResponse) o);
        }

        public void handleQueryResult(PayResultResponse result) {
            if (engine.checkShouldStop()) {
                return;
            }
            // Success stores the response and finishes with code 0. Failure finishes with code 1
            // and the server message without calling setResult. Any other state continues the
            // loop.
            if (result.isSuccess()) {
                engine.resultHandler.setResult(result).finish(0, PaymentResult.SUCCESS, null);
            } else if (result.isFailed()) {
                engine.resultHandler.finish(1, PaymentResult.PAY_CHANNEL_ERROR, result.errorMessage);
            } else {
                engine.continueQuery(delayMillis);
            }
        }

        @Override
        public void onError(TaskErrorCode error, final String message) {
            if (engine.checkShouldStop()) {
                return;
            }
            // The prompt is non-cancellable, and the loop pauses here because nothing is
            // rescheduled until one of the listener's methods runs.
            engine.errorHandler.promptError(error, message, false, new PollRetryListener(this, message));
        }


        /**
         * Error, retry and cancel all resume polling after one more interval. Only logout ends
         * the flow, with code 3 and the original error message.
         */
        static class PollRetryListener implements PayBaseActivity.PayActionListener {
            final PollQueryCallback callback;
            final String message;

            PollRetryListener(PollQueryCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void onError() {
                callback.engine.continueQuery(callback.delayMillis);
            }

            @Override
            public void onRetry() {
                callback.engine.continueQuery(callback.delayMillis);
            }

            @Override
            public void onCancel() {
                callback.engine.continueQuery(callback.delayMillis);
            }

            @Override
            public void onLogout() {
                callback.engine.resultHandler.finish(3, PaymentResult.USER_LOGOUT, message);
            }
        }
    }


    /**
     * Receives the final outcome. result is written only by setResult, which only the success
     * paths call before finish.
     */
    public static abstract class OrderResultCallback {
        protected PayResultResponse result;

        final OrderResultCallback setResult(PayResultResponse result) {
            this.result = result;
            return this;
        }

        protected abstract void finish(int resultCode, PaymentResult paymentResult, String error);
    }

}
