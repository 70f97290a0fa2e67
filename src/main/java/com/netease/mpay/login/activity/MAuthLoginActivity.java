/*
 * Logs in through the MAuth SDK and then exchanges the returned auth code through MAuthLoginTask.
 * The phase field tracks progress: onCreate sets PREPARE and sends the auth request, onResume
 * moves PREPARE to OPENING, and regaining window focus in OPENING moves to WAIT_RESULT and arms a
 * delayed check. If that check still finds WAIT_RESULT with focus held, the SDK screen is taken as
 * left without a callback and a CancelResult is handled. The SDK result moves to DONE, which makes
 * any pending check do nothing; code 0 goes on to exchangeAuthCode and other codes handle a
 * CancelResult.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.task.MAuthLoginTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.ViewUtils;

public class MAuthLoginActivity extends BaseLoginActivity {

    /**
     * Shared by lifecycle callbacks, the SDK listener and the delayed runnable; once DONE, none of
     * them moves it back.
     */
    private Phase phase;
    /**
     * Mirrors the last onWindowFocusChanged value; a quit check is armed and a cancel is reported
     * only while it is true.
     */
    private boolean foreground;

    private enum Phase {
        PREPARE,        //还没开始启动sdk界面
        OPENING,        //开始启动sdk界面
        WAIT_RESULT,    //已调用认证，等待结果
        DONE            //已收到结果
    }

    public MAuthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Arms a check only when focused and in WAIT_RESULT; the do/while(false) lets each guard leave
     * with break, and the assignment back to WAIT_RESULT leaves phase unchanged.
     */
    private void scheduleQuitCheck() {
        do {
            if (!foreground) {
                break;
            }
            Phase oldPhase = Phase.WAIT_RESULT;
            if (oldPhase != phase) {
                break;
            }
            phase = oldPhase;

            // Handler() binds to the calling thread's looper, so the check runs on that thread
            // 1500 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    do {
                        if (Phase.WAIT_RESULT != phase
                                || !ViewUtils.isActivityAlive(activity)) {
                            break;
                        }
                        // Still focused with no callback means the user left the SDK screen, so
                        // report cancel. If focus has gone again, go back to OPENING so that the
                        // next focus gain arms another check after 1500 ms.
                        if(foreground) {
                            //退出认证界面没有任何回调
                            Logger.d("quit");
                            ((AuthCallbackIntentData) params).handleResult(activity, new CancelResult());

                            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.MAUTH, "fail");

                            LoadingHelper.setState(1,0);

                        } else {
                            phase = Phase.OPENING;
                        }
                    } while(false);
                }
            }, 1500);
        } while(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Phase.PREPARE == phase) {
            phase = Phase.OPENING;
        }
    }

    /**
     * Also called by RetryClickListener, so each retry runs a new task with the same auth code and
     * a new ResultCallback.
     */
    void exchangeAuthCode(String authCode) {
        new MAuthLoginTask(activity, ((AuthCallbackIntentData) params).getGameId(), ((AuthCallbackIntentData) params).getLaunchConfig(), ((AuthCallbackIntentData) params).createTaskParams(), authCode, new ResultCallback(this, authCode)).execute();
    }

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Back press always tracks fail, whatever phase the login has reached.
        AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.MAUTH, "fail");

        LoadingHelper.setState(1,0);

        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((Activity)activity).setContentView(R.layout.netease_mpay__login_progress_dialog);

        // Set before sendAuth so that onResume, focus changes and the SDK result all start from a
        // defined phase.
        phase = Phase.PREPARE;
        BeanMAuth.Req req = new BeanMAuth.Req();

        MAuthApi.get(activity).sendAuth(req, new MAuthListener() {
            @Override
            public void onResult(BeanMAuth.Resp resp) {
                Logger.debug("onResult", new Object[]{resp});
                do {
                    // A null response or a second result is ignored; the first result moves to
                    // DONE so a pending quit check finds nothing to do.
                    if (null == resp
                            || Phase.DONE == phase) {
                        break;
                    }
                    phase = Phase.DONE;
                    // resCode 0 is tracked as success, -2 as cancel and any other value as fail;
                    // for example 1 is tracked as fail and then ends with a CancelResult below.
                    switch (resp.resCode) {
                        case 0:
                            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.MAUTH, "success");

                            LoadingHelper.setState(0,0);

                            break;
                        case -2:
                            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.MAUTH, "cancel");

                            LoadingHelper.setState(1,0);

                            break;
                        default:
                            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.MAUTH, "fail");

                            LoadingHelper.setState(1,0);

                            break;
                    }

                    // Any non-zero code ends with a CancelResult, so cancel and fail look the same
                    // to the caller.
                    if (0 != resp.resCode){
                        ((AuthCallbackIntentData) params).handleResult(activity, new CancelResult());
                    } else {
                        exchangeAuthCode(resp.authCode);
                    }
                } while(false);
            }
        });

        AlipayHelper.trackStart(activity, AlipayHelper.TrackerType.MAUTH);

        LoadingHelper.show(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Stored on both gain and loss, so a pending check can tell whether the screen still has
        // focus when it runs.
        foreground = hasFocus;
        do {
            if (!hasFocus) {
                break;
            }
            // Only the first focus gain after onResume, or after a check found focus lost and
            // reset OPENING, arms a new check.
            Phase oldPhase = Phase.OPENING;
            if (oldPhase != phase) {
                break;
            }
            phase = Phase.WAIT_RESULT;
            scheduleQuitCheck();
        } while (false);
    }
}
