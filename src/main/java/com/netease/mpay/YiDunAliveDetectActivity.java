/*
 * Runs a camera-based liveness check through AliveDetector and returns its outcome to the caller
 * through setResult. onCreate reads a detection token with ActivityUtils.getExtraString, builds
 * the views, registers a listener and starts detection. The listener then receives the actions to
 * perform, per-action tips, readiness, errors, timeouts and the final pass. Progress lives in
 * actionTypes, currentStep and currentAction; resetState clears these whenever detection restarts,
 * and a 30-second CountDownTimer started on readiness drives the on-screen countdown. Detection
 * stops in onStop and restarts in onStart unless the error dialog is up, and DetectResult holds
 * the extras keys and reads the outcome back from the returned intent.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;

import java.util.Arrays;

public class YiDunAliveDetectActivity extends FragmentActivity {
    private MessageDialog errorDialog;
    /**
     * Set while the error dialog is open so onStart does not restart detection behind it; only the
     * dialog's retry button clears it.
     */
    private boolean errorDialogShowing = false;
    private AliveDetector detector;
    private String detectToken = "";

    /**
     * Index into actionTypes of the action now being performed; each new ACTION_PASSED tip moves
     * it on by one.
     */
    private int currentStep = 0;
    /**
     * Null before onActionCommands delivers a list and again after every resetState; while null,
     * all state tips are ignored.
     */
    private ActionType[] actionTypes;
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    /**
     * One shorter than actionTypes, since the final action gets no progress view.
     */
    private TextView[] stepViews;

    private NISCameraPreview cameraPreview;
    private TextView errorTipView;
    private TextView countdownView;
    private TextView stepTipView;
    private ImageView stepGifView;

    private CountDownTimer countDownTimer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitWithError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final String token = ActivityUtils.getExtraString(YiDunAliveDetectActivity.this, 20002);
        // A missing or empty token ends the page with RESULT_ERROR before the layout is set,
        // leaving the views and detector null; the null checks in showCountdown, resumeDetect and
        // pauseDetect cover that path.
        if (TextUtils.isEmpty(token)) {
            exitWithError();
            return;
        }
        this.detectToken = token;

        setContentView(R.layout.netease_mpay__login_yidun_alive_detect);
        initViews();

        errorDialog = new MessageDialog(this);
        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);
        // The detector draws into cameraPreview, so initViews must run before this.
        detector.init(this, cameraPreview, detectToken);
        detector.setDetectedListener(new DetectedListener() {
            @Override
            public void onActionCommands(ActionType[] actionTypes) {
                Logger.d("AliveDetect: onActionCommands: " + Arrays.toString(actionTypes));
                // setActionTypes ignores a null or empty list, so such a command leaves tips
                // ignored.
                YiDunAliveDetectActivity.this.setActionTypes(actionTypes);
            }

            @Override
            public void onCheck() {
                Logger.d("AliveDetect: onCheck");
            }

            @Override
            public void onError(int i, String s, String s1) {
                Logger.d("AliveDetect: onError: " + i + " " + s + " " + s1);

                // The detector's error code is kept so that choosing return in the dialog hands it
                // back as the result code.
                showErrorDialog(i, s);
            }

            @Override
            public void onOverTime() {
                Logger.d("AliveDetect: onOverTime");
                // -1 equals DetectResult.RESULT_ERROR, so returning from this dialog reports a
                // plain error.
                showErrorDialog(-1, getString(R.string.netease_mpay__yidun_alive_detect_timeout));
            }

            @Override
            public void onPassed(boolean b, String s) {
                // 不在日志中输出检测结果token
                Logger.d("AliveDetect: onPassed: " + b + " " + !TextUtils.isEmpty(s));
                // Success needs both the pass flag and a non-empty token; a pass without a token
                // exits as an error.
                if (b && !TextUtils.isEmpty(s)) {
                    finishWithToken(s);
                } else {
                    exitWithError();
                }
            }

            @Override
            public void onReady(boolean b) {
                Logger.d("AliveDetect: onReady: " + b);
                if (!b) {
                    exitWithError();
                    return;
                }
                // Shows the full 30 seconds before the timer runs, matching the 30-second timeout
                // given to the detector below.
                showCountdown(30);
                // Each readiness replaces the previous timer. Ticks turn the remaining
                // milliseconds into whole seconds, e.g. 29400 ms shows 29s.
                countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        YiDunAliveDetectActivity.this.showCountdown((int) (l / 1000));
                    }

                    @Override
                    public void onFinish() {
                        YiDunAliveDetectActivity.this.showCountdown(0);
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void onStateTipChanged(ActionType actionType, String s) {
                Logger.d("AliveDetect: onStateTipChanged: " + actionType + " " + s + " " + currentStep);
                if (actionTypes == null) {
                    return;
                }
                // Trace for actions [STRAIGHT_AHEAD, BLINK_EYES, OPEN_MOUTH]: the first pass moves
                // currentStep to 1, enabling step view 0 and loading the blink animation; the
                // second moves it to 2, enabling both step views and loading the open-mouth
                // animation; the third reaches 3, which equals the length, so nothing more is
                // updated.
                if (actionType == ActionType.ACTION_PASSED && actionType != currentAction) {
                    // 通过后更新动作进行显示
                    currentStep++;
                    if (currentStep < actionTypes.length) {
                        // updateStepViews reads actionTypes[currentStep] itself, so it must run
                        // only after the bounds check above.
                        updateStepViews();
                        currentAction = actionTypes[currentStep];
                    }
                }

                // Only error tips and the five action tips reach the screen; ACTION_PASSED and any
                // other type show nothing.
                switch (actionType) {
                    case ACTION_ERROR:
                        YiDunAliveDetectActivity.this.showStateTip(s, true);
                        break;
                    case ACTION_STRAIGHT_AHEAD:// 平视屏幕
                    case ACTION_OPEN_MOUTH:// 张嘴
                    case ACTION_TURN_HEAD_TO_LEFT:// 摇头判左
                    case ACTION_TURN_HEAD_TO_RIGHT:// 摇头判右
                    case ACTION_BLINK_EYES:// 眨眼
                        YiDunAliveDetectActivity.this.showTip(s);
                        break;
                    case ACTION_PASSED:// 活体检测通过
                    default:
                        break;
                }
            }
        });
        detector.setSensitivity(1);
        // Same 30 seconds as the on-screen countdown started in onReady.
        detector.setTimeOut(30 * 1000);
        detector.startDetect();
    }

    @Override
    protected void onDestroy() {
        // Resources are released only when the activity is really finishing; nulling the detector
        // makes later resumeDetect or pauseDetect calls skip it.
        if (isFinishing()) {
            Logger.d("AliveDetect: onDestroy finishing");
            if (detector != null) {
                detector.stopDetect();
                detector.destroy();
                detector = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every return to the foreground restarts detection from the first action, unless the
        // error dialog is open. This does nothing when onCreate exited early.
        if (!errorDialogShowing) {
            resumeDetect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseDetect();
    }

    private void showCountdown(int countdown) {
        if (countdownView == null) {
            return;
        }
        // For example 12 is shown as "12s".
        countdownView.setText(String.format("%ss", countdown));
        countdownView.setVisibility(View.VISIBLE);
    }

    private void exitWithError() {
        finishWithResult(DetectResult.RESULT_ERROR);
    }

    private void resumeDetect() {
        // Cancels any running countdown; a new one appears only when the detector reports ready
        // again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (detector != null) {
            // Progress is cleared before restarting so the new run's action list and step tips
            // start from the first action.
            resetState();
            detector.startDetect();
        }
    }

    private void pauseDetect() {
        if (detector != null) {
            detector.stopDetect();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateStepViews() {
        if (stepViews == null) {
            return;
        }
        for (int i = 0; i < stepViews.length; i++) {
            // Steps before currentStep show as done: with currentStep 2, views 0 and 1 are enabled
            // and any later ones disabled.
            stepViews[i].setEnabled(i < currentStep);
            stepViews[i].setVisibility(View.VISIBLE);
        }
        if (stepGifView == null) {
            return;
        }
        // Straight-ahead, error and passed have no animation, so the image keeps whatever it last
        // showed.
        int drawableId = -1;
        switch (actionTypes[currentStep]) {
            case ACTION_OPEN_MOUTH:// 张嘴
                drawableId = R.drawable.netease_mpay__ic_open_mouth;
                break;
            case ACTION_TURN_HEAD_TO_LEFT:// 摇头判左
                drawableId = R.drawable.netease_mpay__ic_turn_left;
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:// 摇头判右
                drawableId = R.drawable.netease_mpay__ic_turn_right;
                break;
            case ACTION_BLINK_EYES:// 眨眼
                drawableId = R.drawable.netease_mpay__ic_open_eyes;
                break;
            case ACTION_STRAIGHT_AHEAD:// 平视屏幕
            case ACTION_ERROR:// 存在错误
            case ACTION_PASSED:// 活体检测通过
            default:
                break;
        }
        if (drawableId >= 0) {
            Glide.with(this).asGif().load(drawableId).into(stepGifView);
        }
    }

    private void initViews() {
        initTitleBar();
        cameraPreview = findViewById(R.id.netease_mpay__surface_view);
        if (cameraPreview.getHolder() != null) {
            cameraPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        errorTipView = findViewById(R.id.netease_mpay__tv_error_tip);
        countdownView = findViewById(R.id.netease_mpay__tv_countdown);
        stepTipView = findViewById(R.id.netease_mpay__tv_step_tip);
        stepGifView = findViewById(R.id.netease_mpay__iv_step_gif_action);
    }

    private void resetState() {
        actionTypes = null;
        currentStep = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        // Order matters: showTip clears the step tip and hides the error line, then the error call
        // empties the error text but leaves its view visible.
        showTip("");
        showStateTip("", true);
        if (stepGifView != null) {
            // Restores the static front-facing image in place of any action animation.
            Glide.with(this).load(R.drawable.netease_mpay__img_src_icon_alive_front).into(stepGifView);
        }
    }

    private void initTitleBar() {
        TextView actionbarTitle = this.findViewById(R.id.netease_mpay__action_title);
        actionbarTitle.setText(R.string.netease_mpay__yidun_alive_detect_title);
        View actionBack = this.findViewById(R.id.netease_mpay__action_back);
        // The title bar's back button exits with RESULT_ERROR, just as the system back key does.
        actionBack.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                exitWithError();
            }
        });
    }

    private void setActionTypes(ActionType[] actionTypes) {
        // A null or empty list keeps the previous state, so actionTypes can stay null and tips
        // keep being ignored.
        if (actionTypes == null || actionTypes.length <= 0) {
            return;
        }
        this.actionTypes = actionTypes;
        initStepViews(actionTypes.length - 1);// 最后一步不显示在进度条中
    }

    private void showTip(String msg) {
        showStateTip(msg, false);
    }

    private void finishWithResult(int code) {
        Intent intent = new Intent();
        // A passed code becomes RESULT_ERROR, so only finishWithToken can report success. Other
        // codes, including detector error codes, pass through unchanged under RESULT_CANCELED.
        intent.putExtra(DetectResult.KEY_RESULT_CODE, code == DetectResult.RESULT_PASSED ? DetectResult.RESULT_ERROR : code);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void initStepViews(int size) {
        Logger.d("AliveDetect: initActionStepSize: " + size);
        // Hides the views bound by an earlier run before binding the new set, so a shorter action
        // list leaves no extra steps visible.
        if (stepViews != null) {// 重置所有视图
            for (TextView stepView : stepViews) {
                stepView.setEnabled(false);
                stepView.setVisibility(View.GONE);
            }
        }
        stepViews = new TextView[size];
        // 依次向下贯穿，初始化前size个步骤视图
        switch (size) {
            case 4:
                setupStepView(3, R.id.netease_mpay__tv_step_4, "4");
            case 3:
                setupStepView(2, R.id.netease_mpay__tv_step_3, "3");
            case 2:
                setupStepView(1, R.id.netease_mpay__tv_step_2, "2");
            case 1:
                setupStepView(0, R.id.netease_mpay__tv_step_1, "1");
            default:
                break;
        }
    }

    private void setupStepView(int pos, int viewId, String text) {
        Logger.d("AliveDetect: " + pos + " " + viewId + " " + text);
        // The view is found by id on each call, so the same TextView is reused across restarts.
        stepViews[pos] = findViewById(viewId);
        stepViews[pos].setText(text);
        stepViews[pos].setVisibility(View.VISIBLE);
    }

    private void showStateTip(String msg, boolean isError) {
        // Error text goes to its own view and leaves the step tip as it was; a normal tip replaces
        // the step tip and hides the error line.
        if (isError) {
            errorTipView.setText(msg);
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            stepTipView.setText(msg);
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
    }

    private void finishWithToken(String token) {
        Intent intent = new Intent();
        // RESULT_OK with both extras is the only success path; callers read them back with
        // DetectResult.fromIntent.
        intent.putExtra(DetectResult.KEY_RESULT_CODE, DetectResult.RESULT_PASSED);
        intent.putExtra(DetectResult.KEY_RESULT_TOKEN, token);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showErrorDialog(final int errorCode, String msg) {
        // Detection and the countdown stop before the dialog opens. The flag then keeps onStart
        // from restarting them if the activity comes back to the foreground while the dialog is
        // up.
        pauseDetect();
        errorDialogShowing = true;
        errorDialog.show(msg, getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                errorDialogShowing = false;
                // Retry clears the flag and runs a full restart from the first action.
                resumeDetect();
            }
        }, getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Return ends the page with the error code the dialog was opened with.
                finishWithResult(errorCode);
            }
        }, false);
    }

    public final static class DetectResult {
        public static final String KEY_RESULT_CODE = "result_code";
        public static final String KEY_RESULT_TOKEN = "result_token";

        public static final int RESULT_PASSED = 0;
        public static final int RESULT_ERROR = -1;


        /**
         * The defaults describe a failure, so a null intent reads back as RESULT_ERROR with a null
         * token.
         */
        int resultCode = RESULT_ERROR;
        String resultToken = null;

        static DetectResult fromIntent(Intent intent) {
            final DetectResult result = new DetectResult();
            if (intent == null) {
                return result;
            }
            // A missing code extra falls back to RESULT_ERROR; the token stays null unless the
            // pass path set it.
            result.resultCode = intent.getIntExtra(KEY_RESULT_CODE, RESULT_ERROR);
            result.resultToken = intent.getStringExtra(KEY_RESULT_TOKEN);
            return result;
        }
    }
}
