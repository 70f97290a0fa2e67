/*
 * Runs a five-stage network diagnostic and animates it on a progress ring. The local-time, DNS and
 * HTTP stages run in NetTestTask's background method. Each goes through runStep, which starts the
 * check on a pool thread and publishes twenty progress ticks. After the task ends, onPostExecute
 * hands over to ProgressStepper chains on main-thread handlers for the traceroute and ping stages.
 * Every check writes into one NetTestResult whose flags the tickers poll. onCreate must build the
 * views and the task before onPageShown starts it; back and the cancel button cancel the task and
 * popup, report login failure and close the page.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.NetTestUploadTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.ClipboardHelper;
import com.netease.mpay.widget.DeviceInfo;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.NetInfo;
import com.netease.mpay.widget.RequestParams;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.StatusPopup;
import com.netease.mpay.widget.ThreadUtils;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.NetworkClient;

public class NetTestActivity extends BasePage {

    /**
     * Callbacks for a ProgressStepper chain: isReady cuts the delay between ticks to 100 ms once
     * the stage's check is done, and onFinish runs on the twenty-first run instead of a tick.
     */
    private interface ProgressListener {
        /**
         * 当前step停留
         * @return 检查是否已完成当前step
         */
        boolean isReady();

        /**
         * 当前step完成
         */
        void onFinish();
    }

    /**
     * Used by runStep: runAction is executed once on a ThreadUtils pool thread, while isComplete
     * is polled from the task's background thread after each tick to choose the sleep length.
     */
    private interface StepAction {
        /**
         * 检查是否已完成当前step
         * @return 是否已完成
         */
        boolean isComplete();

        /**
         * step具体要做的事
         */
        void runAction();
    }

    /**
     * 进度圆环控件。
     */
    private class ProgressRingView extends View {

        private int strokeWidth; // 绘制线宽
        /**
         * onDraw halves this before use. With a 100 px outer size and a 10 px stroke it is 90, the
         * path radius is 45, and since the stroke is centred on the path its outer edge reaches 45
         * + 5 = 50 px, exactly the outer size.
         */
        private int radius; // 圆环直径(外环尺寸减去线宽)
        private RectF bounds; // 绘制线(带宽度)的外环大小
        private int centerX, centerY; // 中心点坐标

        private float progress = 0; // 当前进度，0到1
        private Paint paint;

        public ProgressRingView(Context context) {
            super(context);
            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_stroke_size);
            radius = context.getResources().getDimensionPixelSize(
                    R.dimen.netease_mpay__net_test_progress_out_size) - strokeWidth;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        /**
         * Only stores the value; no invalidate is needed here because onDraw requests a new frame
         * every time it runs.
         */
        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Bounds are computed lazily on the first draw with a nonzero size; while the view has
            // no width or height the centre stays 0 and the check repeats on the next frame.
            if (centerX == 0 || centerY == 0) {
                centerX = getWidth() >> 1;
                centerY = getHeight() >> 1;

                int radius = this.radius / 2;
                bounds = new RectF(centerX - radius, centerY - radius,
                        centerX + radius, centerY + radius);
            }
            // 先绘制浅灰色background，然后进度条效果直接在background颜色基础上覆盖
            paint.setColor(0xFFDDDDDD);
            // The background track starts at 95 degrees and sweeps 265, leaving a 95-degree gap in
            // the ring.
            canvas.drawArc(bounds, 95f, 265f, false, paint);
            // Green while isSuccess holds, red otherwise; the colours are resolved in onCreate.
            paint.setColor(isSuccess ? colorGreen : colorRed);
            // Progress is clamped to 0..1 and mapped onto the same 265-degree track; at 0.5 the
            // sweep is 132.5 degrees.
            canvas.drawArc(bounds, 95f, Math.max(0f, Math.min(progress, 1f)) * 265f, false, paint);
            // Invalidating on every draw keeps the ring redrawing continuously, so progress
            // changes appear without any other call.
            invalidate();
        }
    }

    /**
     * 测试网络任务
     */
    private class NetTestTask extends com.netease.mpay.task.core.BaseTask<Void, Float, Boolean> {

        /**
         * Looked up in onPreExecute and used by onProgressUpdate, both on the main thread.
         */
        private TextView progressPercentView;
        private TextView exportView;
        private TextView checkResultView;

        // 检测结果记录
        private NetTestResult result;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. It shows 1% and creates the
            // shared result that every stage writes into, so the result exists before any step
            // starts.
            progressPercentView = (TextView) activity.findViewById(R.id.netease_mpay__login_nettest_progress_percent);
            progressPercentView.setText("1%");
            progressView.setProgress(0.01f);
            result = new NetTestResult(NetTestActivity.this.activity);
            exportView = (TextView) activity.findViewById(R.id.netease_mpay__export_report);
            checkResultView = (TextView) activity.findViewById(R.id.netease_mpay__check_report);
        }

        /**
         * 多步骤运行
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            // Cancellation is checked before each stage, so a cancel stops the sequence at the
            // next stage boundary; runStep also stops ticking on cancel.
            if (isCancelled()) {
                return null;
            }

            // 第1步，本机时间检查
            runStep(0.2f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isComplete() {
                    return result.localTimeChecked;
                }

                @Override
                public void runAction() {
                    // Stage 1 stores local and server time together; its ticks run 0.01 to 0.2
                    // while localTimeChecked is polled.
                    result.setTimes(NetInfo.getLocalTime(), NetworkClient.getInstance().getServerTime());
                }
            });
            if (isCancelled()) {
                return null;
            }

            // 第2步，dns检查
            runStep(0.4f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isComplete() {
                    return result.dnsChecked;
                }

                @Override
                public void runAction() {
                    // Stage 2 ticks from 0.21 to 0.4; progressEnd is 0.4 - 0.2 = 0.2.
                    result.addCheckResult(NetInfo.checkDns());
                }
            });
            if (isCancelled()) {
                return null;
            }
            // 第3步，http检查
            runStep(0.6f, 0.20000002f, 10, new StepAction() {
                // With span 0.20000002f the start is 0.6f - span = 0.4f, and the twentieth tick
                // 0.4f + 20 * span / 20 rounds to exactly 0.6f, the value onProgressUpdate matches
                // with ==.
                @Override
                public boolean isComplete() {
                    return result.httpChecked;
                }

                @Override
                public void runAction() {
                    result.addCheckResult(NetInfo.checkHttp());
                }
            });
            // Always null; completion is signalled by onPostExecute, not by the value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Hands over to the main-thread stages; doInBackground has finished the first three
            // checks by now.
            startStatusUpdates();
        }

        @Override
        protected void onProgressUpdate(final Float... values) {
            super.onProgressUpdate(values);
            // Guard against an empty progress call; only the first value is used.
            if(values == null || values.length == 0) {
                return;
            }
            float v = values[0]; // 当前进度
            progressPercentView.setText((int) (v * 100) + "%");   //更新百分比文本
            progressView.setProgress(v);

            // 请求UI动画效果切换检测项状态
            if (0.2f == v) {
                switchStepIcons(R.id.netease_mpay__login_nettest_check_localtime,
                        R.id.netease_mpay__login_nettest_check_dns);
            } else if (0.4f == v) {
                switchStepIcons(R.id.netease_mpay__login_nettest_check_dns,
                        R.id.netease_mpay__login_nettest_check_http);
            } else if (0.6f == v) {
                switchStepIcons(R.id.netease_mpay__login_nettest_check_http,
                        R.id.netease_mpay__login_nettest_check_traceroute);
            } else if (0.8f == v) {
                switchStepIcons(R.id.netease_mpay__login_nettest_check_traceroute,
                        R.id.netease_mpay__login_nettest_check_ping);
            } else if (1f == v) {
                // At 100% every check has ended. This branch marks the status finished and only
                // now wires the export and report buttons, so they never see a partly filled
                // result. It then swaps the progress bar's indeterminate drawable and records and
                // flushes the report.
                switchStepIcons(
                        R.id.netease_mpay__login_nettest_check_ping,
                        R.id.netease_mpay__login_nettest_check_finish);
                TextView status = (TextView) activity
                        .findViewById(R.id.netease_mpay__nettest_checking_status);
                status.setText(R.string.netease_mpay__login_nettest_status_finish);
                exportView.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        getNetTestActivity().showResultOptions(result);
                    }
                }.build());
                checkResultView.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        getNetTestActivity().showNetTestDialog(result);
                    }
                });
                ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay__login_nettest_progressbar);
                int px = activity.getResources().getDimensionPixelSize(
                        R.dimen.netease_mpay__net_test_progress_inner_size);
                Drawable loading = ViewUtils.getDrawable(activity.getResources(),
                        R.drawable.netease_mpay__img_src_ic_nettest_progress_circular);
                // Drawable bounds are set explicitly to a px-by-px square from the inner-size
                // dimension.
                loading.setBounds(0, 0, px, px);
                progressBar.setIndeterminateDrawable(loading);

                if (result != null) {
                    AlipayHelper.getInstance().record(NetTestActivity.this.activity,
                            ((ActivityParams) intentData).getGameId(), DeviceInfo.getDeviceId(NetTestActivity.this.activity),
                            result.getReport(), "5.18.0");
                    AlipayHelper.getInstance().flush(NetTestActivity.this.activity);
                }
            }

        }

        /**
         * @param progressStart 本步骤完成时的进度值
         * @param stepCount 本步骤的进度跨度
         * @param duration 总动画时间，单位秒
         * @param stepAction 当前step的具体操作&执行检查
         */
        private void runStep(float progressStart, float stepCount, int duration, final StepAction stepAction) {
            if (stepAction == null) {
                return;
            }
            // Twenty ticks share the duration: 10 s gives 10 * 1000 / 20 = 500 ms per tick.
            int stepDuration = duration * 1000 / 20;  //进度条动画每步默认间隔时间
            // The check runs concurrently on a pool thread and this loop never waits for it, so
            // after twenty ticks the stage ends even if the check has not finished.
            ThreadUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    stepAction.runAction();
                }
            });

            // For stage 2 this is 0.4 - 0.2 = 0.2, and the ticks run 0.21, 0.22 ... 0.4.
            float progressEnd = progressStart - stepCount;  //本步骤起始进度值
            for (int i = 1; i <= 20; i++) {
                if (isCancelled()) {
                    break;
                }
                publishProgress(progressEnd + i * stepCount / 20f);

                // Once the check reports done, the remaining ticks drop to 100 ms, so a stage
                // takes between about 2 s and its full duration.
                int duration2 = stepAction.isComplete() ? 100 : stepDuration;
                ThreadUtils.sleep(duration2);
            }
        }

        /**
         * 逐步推进进度动画
         */
        private class ProgressStepper implements Runnable {
            private int step; // 步数
            private int delayMs; // 每步耗时，毫秒
            private float stepSize; // 本阶段的进度跨度
            private float startProgress; // 本阶段完成时的进度
            private ProgressListener callback;

            public ProgressStepper(int step, float startProgress, float stepSize, int delayMs, ProgressListener callback) {
                this.step = step;
                this.startProgress = startProgress;
                this.stepSize = stepSize;
                this.delayMs = delayMs;
                this.callback = callback;
            }

            @Override
            public void run() {
                if(isCancelled()) {
                    return;
                }
                // Steps 1 to 20 each publish one tick; the run with step 21 ends the stage instead
                // of publishing.
                if (step > 20) {
                    callback.onFinish();
                    return;
                }
                // Same formula as runStep: for the traceroute stage it climbs from about 0.61 at
                // step 1 to 0.8 at step 20, and the last value must equal the float compared in
                // onProgressUpdate.
                publishProgress(startProgress - this.stepSize + step * this.stepSize / 20f);
                // Each tick schedules the next as a fresh stepper. new Handler() binds to the
                // current thread's looper, here the main thread, so the whole chain and its
                // isReady polls run there.
                new Handler().postDelayed(new ProgressStepper(step + 1, startProgress, stepSize, delayMs, callback), callback.isReady() ? 100 : delayMs);
            }
        }

        /**
         * Runs from onPostExecute on the main thread. Popup updates are appended to the result as
         * traceroute output. The stepper drives 0.6 to 0.8 at 750 ms per tick, up to 15 s, speeds
         * up once tracerouteChecked is set, and calls finishChecking at the end.
         */
        private void startStatusUpdates() {
            // Kept in the field so cancelTask can cancel it.
            statusPopup = new StatusPopup();
            statusPopup.setListener(new StatusPopup.StatusPopupListener() {
                @Override
                public void onUpdate(String content) {
                    result.appendTraceroute(content);
                }
            });

            Handler handler = new Handler();
            handler.post(new ProgressStepper(1, 0.8f, 0.19999999f, 750, new ProgressListener() {

                @Override
                public boolean isReady() {
                    return result.tracerouteChecked;
                }

                @Override
                public void onFinish() {
                    finishChecking();
                }
            }));
        }

        /**
         * Starts the ping check on a pool thread and animates 0.8 to 1.0 at 500 ms per tick, up to
         * 10 s. The final tick of 1f triggers the completion handling in onProgressUpdate, so
         * onFinish has nothing left to do.
         */
        private void finishChecking() {
            ThreadUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    result.setPingResult(NetInfo.ping(NetTestActivity.this.activity));
                }
            });

            Handler handler = new Handler();
            handler.post(new ProgressStepper(1, 1f, 0.19999999f, 500, new ProgressListener() {

                @Override
                public boolean isReady() {
                    return result.pingChecked;
                }

                @Override
                public void onFinish() {
                }
            }));
        }

        /**
         * 切换检测项状态
         *
         * @param hiddenViewId 需要隐藏的view id
         * @param showViewId 需要显示的view id
         */
        private void switchStepIcons(int hiddenViewId, int showViewId) {
            // Each lookup is null-checked, so a missing view is skipped; the outgoing view is
            // hidden and then given the slide-out animation.
            View hiddenView = activity.findViewById(hiddenViewId);
            if (hiddenView != null) {
                hiddenView.setVisibility(View.GONE);
                hiddenView.startAnimation(slideOutAnimation);
            }
            View showView = activity.findViewById(showViewId);
            if (showView != null) {
                showView.setVisibility(View.VISIBLE);
                showView.startAnimation(slideInAnimation);
            }
        }

        /**
         * Lets the anonymous click listeners reach the outer page's dialog methods.
         */
        NetTestActivity getNetTestActivity() {
            return NetTestActivity.this;
        }
    }

    private void cancelTask() {
        // cancel(true) also asks for the background thread to be interrupted; the popup field is
        // read into a local before its null check and cancel.
        task.cancel(true);
        final StatusPopup currentPopup = statusPopup;
        if (currentPopup != null) {
            currentPopup.cancel();
        }
    }

    /**
     * 网络测试结果导出流程
     *
     * @param result 检查结果
     */
    private void showResultOptions(final NetTestResult result) {
        // Option order matters: index 0 is save-to-album and index 1 is copy, matching the switch
        // cases below.
        messageDialog.showOptions(
                new String[]{ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album),
                        ResourceUtils.getString(activity, R.string.netease_mpay__copy_clipboard)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A null result becomes an empty report, which both options reject with an
                        // error toast.
                        String result2 = (result != null) ? result.getReport() : "";
                        switch (which) {
                            case 0: { // 保存到相册
                                if (TextUtils.isEmpty(result2)) {
                                    messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__net_test_error));
                                    return;
                                }
                                // Saving goes through NetTestUploadTask with game id, user id and
                                // token from the intent params, and the report as request
                                // parameters; only its success or failure toast comes back here.
                                new NetTestUploadTask(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getUserId(),
                                        ((ActivityParams) intentData).getToken(), new NetTestUploadTask.UploadCallback() {
                                            @Override
                                            public void onFailure() {
                                                messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album_fail));
                                            }

                                            @Override
                                            public void onSuccess() {
                                                messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album_done));
                                            }
                                        }).setParams(RequestParams.create(result2)).start();
                            }
                            break;
                            case 1: { // 复制剪切板
                                if (TextUtils.isEmpty(result2)) {
                                    messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__net_test_error));
                                    return;
                                }
                                ClipboardHelper.copy(activity, result2);
                                messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__copy_clipboard_done));
                            }
                        }
                    }
                });
    }

    /**
     * 网络测试结果
     *
     * @param result 检查项结果
     */
    private void showNetTestDialog(NetTestResult result) {
        // Expects a non-null result; the only caller is the button wired at 100%, after
        // onPreExecute created the result.
        String result2 = result.getReport();
        messageDialog.showDialog(ResourceUtils.getString(activity, R.string.netease_mpay__login_nettest_title),
                new String[]{result2});
    }

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private MessageDialog messageDialog;

    private ProgressRingView progressView;
    /**
     * Created once in onCreate and started at most once, from onPageShown.
     */
    private NetTestTask task;
    private StatusPopup statusPopup;
    /**
     * Picks the ring's colour; it starts true.
     */
    private boolean isSuccess = true;
    private int colorGreen;
    private int colorRed;


    public NetTestActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected ActivityParams parseIntent(Intent intent) {
        return new ActivityParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours are resolved before the ring is added, so its first draw already has them.
        colorGreen = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_green);
        colorRed = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_red);

        activity.setContentView(R.layout.netease_mpay__net_test);
        FrameLayout progressLayout = (FrameLayout) activity.findViewById(R.id.netease_mpay__login_nettest_progress_layout);
        // The ring fills the progress layout, and the field assignment is what the task's progress
        // updates reach.
        progressLayout.addView(progressView = new ProgressRingView(activity),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only created here; it is started when the page is shown.
        task = new NetTestTask();

        activity.findViewById(R.id.netease_mpay__login_cancel_login)
                .setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        // The task and popup are stopped before the login-failed callback and
                        // finish, so no later tick touches a closed page.
                        cancelTask();
                        if (((ActivityParams) intentData).callback != null) {
                            SdkContext.getInstance()
                                    .tryCallbackLoginFailed(((ActivityParams) intentData).callback);
                        }
                        activity.finish();
                    }
                }.build());
        messageDialog = new MessageDialog(activity);
        messageDialog.init();

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_in_from_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_out_to_left);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Only a PENDING task is started, so showing the page again neither restarts nor re-runs
        // the one-shot task.
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.startTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back follows the same path as the cancel button: stop the checks, report login failure
        // if a callback exists, then defer to the base handling.
        cancelTask();

        if (((ActivityParams) intentData).callback != null) {
            SdkContext.getInstance().tryCallbackLoginFailed(((ActivityParams) intentData).callback);
        }
        return super.onBackPressed();
    }
}
