/*
 * Runs a UnionPay payment page. On create it either starts paying at once, when the UnionPay app
 * is installed or no download URL is configured, or shows a dialog that offers the download page.
 * startUnionPay runs a PayCancelTask to get pay info from the server, hands that info to
 * NEPAggregatePay, and reports the outcome through PayFlowController. The flag waitingForUnionPay
 * is shared by the SDK callback and a focus-change check, so a page that regains focus with no
 * result within 3 seconds is finished as failed.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayCancelTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.util.HashMap;
import java.util.Map;

public class YunShanFuPayActivity extends PayBaseActivity {

    /**
     * Single exit point for the page: every outcome ends in exactly one finish call, with the
     * destination it chooses. It is created in onCreate before any path can call startUnionPay.
     */
    private PayFlowController payResultHandler;
    /**
     * True from launching the UnionPay SDK until a result arrives or the delayed focus check gives
     * up. It is volatile so a write in the SDK callback is seen by the main-looper check even if
     * the two run on different threads.
     */
    private volatile boolean waitingForUnionPay;
    private ViewUtils.ProgressCallback progressCallback;

    public YunShanFuPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Every call, including retries, runs a new task. The task's result supplies payInfo for the
     * SDK, so the SDK is never started without a successful server reply.
     */
    private void startUnionPay() {
        (new PayCancelTask(activity, ((PayIntent) intentData).getGameId(), ((PayIntent) intentData).getUserId(),
                channelInfo.token, ((PayIntent) intentData).orderId, new TaskCallback<AlipayOrder>() {
            @Override
            public void onSuccess(AlipayOrder result) {
                AlipayHelper.reportPayStart(activity, "yunshanfu");
                // Set before unionPay so that, if the UnionPay screen returns focus without
                // calling back, onWindowFocusChanged can detect the missing result.
                waitingForUnionPay = true;
                new NEPAggregatePay(activity).unionPay(result.payInfo, new NEPAggregatePayCallback() {
                    @Override
                    public void onResult(NEPAggregatePayResult nepAggregatePayResult) {
                        // A result that arrives after the 3-second check has already finished the
                        // page is ignored, so the page is finished only once.
                        if (!waitingForUnionPay) {
                            return;
                        }
                        // Cleared first, so a pending 3-second check that runs later finds false
                        // and does not finish the page a second time.
                        waitingForUnionPay = false;
                        // A null result and any code other than SUCCESS are both treated as a
                        // failed payment.
                        if (nepAggregatePayResult != null
                                && NEPAggregatePayResult.PayCode.SUCCESS == nepAggregatePayResult.code) {
                            payResultHandler.succeed(ChannelResultData.Destination.ORDER_RESULT);
                            AlipayHelper.reportPayResult(activity, "yunshanfu", "success", null);
                        } else {
                            payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                            // Stays null when the SDK gave no result, so the failure is logged
                            // without a code or description.
                            Map<String, String> addition = null;

                            if (nepAggregatePayResult != null) {
                                addition = new HashMap<String, String>();
                                addition.put("payCode", nepAggregatePayResult.code.getPayCode());
                                addition.put("payDesc", nepAggregatePayResult.code.getPayDesc());
                            }
                            AlipayHelper.reportPayResult(activity, "yunshanfu", "fail", addition);
                        }
                    }
                });
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errCode, String msg) {
                // handleTaskError picks which listener method runs. Confirm and cancel both end
                // the flow with the server message. Retry repeats the whole server request, not
                // just the SDK step.
                handleTaskError(errCode, msg, new PayActionListener() {
                    @Override
                    public void onError() {
                        payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }

                    @Override
                    public void onCancel() {
                        payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }

                    @Override
                    public void onRetry() {
                        startUnionPay();
                    }

                    @Override
                    public void onLogout() {
                        payResultHandler.exitTo(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }
                });
            }
        })).execute();
    }

    @Override
    void onCloseAction() {
        // Closing returns to the game, while going back returns to the order result.
        payResultHandler.fail(ChannelResultData.Destination.GAME, null);
    }

    @Override
    void onBackAction() {
        payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, null);
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (progressCallback != null) {
            progressCallback.resume();
        }
    }

    @Override
    public void onPageDestroyed() {
        super.onFinish2();
        if (progressCallback != null) {
            progressCallback.release();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // perform receives the download URL passed to execute from the dialog and opens it with
        // ViewUtils.openUrl. onReturn then decides whether paying can continue.
        progressCallback = new ViewUtils.ProgressCallback() {
            public boolean openDownloadPage(String message) {
                return ViewUtils.openUrl(activity, message);
            }

            @Override
            public boolean perform(Object message) {
                return openDownloadPage((String) message);
            }

            // Called on return from the download page: continue only if the UnionPay app is not mandatory or now installed
            @Override
            public void onReturn() {
                if (((PayIntent) intentData).channelConfig.unionPayAppRequired) {
                    if (AppInstallChecker.isInstalled(activity, "com.unionpay")) {
                        startUnionPay();
                    } else {
                        // The app is required and still missing, so the flow ends with an error
                        // and no message.
                        payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                    }
                } else {
                    startUnionPay();
                }
            }
        };

        ((Activity) activity).setContentView(R.layout.netease_mpay__login_progress_dialog);

        // The close button is hidden and back is shown only when the intent asks for it, so
        // onBackAction is the usual way out before a result.
        setTitleCloseVisible(false);
        setTitleBackVisible(((PayIntent) intentData).hasResultPage);
        setTitle3(((PayIntent) intentData).channelConfig.title);

        payResultHandler = new PayFlowController(activity, intentData);

        // An empty download URL leaves nothing to offer, so paying starts even when
        // unionPayAppRequired is set and the app is absent.
        if (AppInstallChecker.isInstalled(activity, "com.unionpay") || TextUtils.isEmpty(((PayIntent) intentData).channelConfig.downloadUrl)) {
            startUnionPay();
        } else {
            MessageDialog messageDialog = new MessageDialog(activity);
            // The tracking key for the second button follows its label: cancel when the app is
            // required, continue otherwise.
            messageDialog.setTrackKeys("yunshanfu_alert", "go_download", ((PayIntent) intentData).channelConfig.unionPayAppRequired ? "cancel" : "continue");
            messageDialog.show(((PayIntent) intentData).channelConfig.downloadTip, ResourceUtils.getString(activity, R.string.netease_mpay__go_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (progressCallback != null) {
                                progressCallback.execute(((PayIntent) intentData).channelConfig.downloadUrl);
                            }
                        }
                    },
                    (((PayIntent) intentData).channelConfig.unionPayAppRequired
                            ? ResourceUtils.getString(activity, R.string.netease_mpay__cancel)
                            : ResourceUtils.getString(activity, R.string.netease_mpay__continue_pay)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Second button: when the app is required this ends the flow with an
                            // error; otherwise it pays without installing the app.
                            if (((PayIntent) intentData).channelConfig.unionPayAppRequired) {
                                payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                            } else {
                                startUnionPay();
                            }
                        }
                    }, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.d("YunShanFuPayActivity onWindowFocusChanged = " + hasFocus);
        if (progressCallback != null) {
            progressCallback.onFocusChanged(hasFocus);
        }
        // Back in focus without a UnionPay result: treat the payment as failed if none arrives shortly
        if (hasFocus && waitingForUnionPay) {
            Logger.d("YunShanFuPayActivity schedule for checking");
            // Example: focus returns at 0 s. If the SDK result arrives at 1 s, the callback clears
            // the flag and the check at 3 s does nothing. If no result has arrived by 3 s, the
            // payment is finished as a failure.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("YunShanFuPayActivity checking, waiting = " + waitingForUnionPay);
                    if (waitingForUnionPay) {
                        waitingForUnionPay = false;
                        payResultHandler.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                    }
                }
            }, 3000);
        }
    }
}
