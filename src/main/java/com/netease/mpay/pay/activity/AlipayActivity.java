/*
 * Runs one Alipay payment from order fetch to result report. onCreate fetches the order with
 * PayAuthTask; onSuccess passes it to startPay, which uses the cloud bridge when cloud mode is on
 * and ready and otherwise calls the Alipay SDK on a worker thread. Both routes turn the outcome
 * into success, failure or unknown reports on PayFlowController, mostly through the static
 * resultHandler, which payWithAlipaySdk and the cloud callback create and onPause clears. While
 * the SDK call runs, waitingForResult is true, and showing the page again in that state reports
 * unknown after three seconds.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.bridge.BridgeResultParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.pay.activity.state.AlipayStateHolder;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayAuthTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.DeviceInfo;
import com.netease.mpay.widget.ThreadUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlipayActivity extends PayBaseActivity implements TaskCallback {
    private PayFlowController payFlowController;

    public AlipayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Set only while a post-resume check is pending; onFinish2 cancels it and the timer task
     * clears it when it fires.
     */
    private Timer checkTimer;
    /**
     * Volatile because the SDK worker thread writes it while the main thread and the timer
     * callback read it.
     */
    private volatile boolean waitingForResult;
    private boolean resumed = false;
    /**
     * Static, so shared by all instances; the handler created last receives every result message,
     * and while it is null results are not forwarded.
     */
    private static Handler resultHandler;

    // takes the window out of fullscreen mode before paying
    private void setSecureWindow() {
        Window window = activity.getWindow();
        if( window!=null ) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept while the SDK result is pending; once cleared, a result arriving while paused is
        // not forwarded to payFlowController through the handler; it is only tracked.
        if( !waitingForResult ) {
            resultHandler = null;
        }
    }

    @Override
    public void onFinish2() {
        super.onFinish2();
        resumed = false;
        Logger.d("AlipayActivity onPaused");
        if( checkTimer !=null ) {
            Logger.d("AlipayActivity AlipayNative scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        resumed = true;
        Logger.d("AlipayActivity onResumed");
        // Being shown again while payV2 is still running schedules a check after 3000 ms that
        // reports unknown unless the result has arrived meanwhile;
        // DeviceInfo.isResultCheckDisabled turns the check off.
        if( waitingForResult && !DeviceInfo.isResultCheckDisabled() ) {
            Logger.d("AlipayActivity schedule for checking");
            if( checkTimer != null ) {
                checkTimer.cancel();
            }
            final Timer timer = new Timer();
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if( checkTimer == timer ) {
                        checkTimer = null;
                    }
                    // The timer thread posts to the main looper so waitingForResult is re-read and
                    // the report is made on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("AlipayActivity checking, waiting = "+waitingForResult);
                            // Clearing the flag first keeps this check from reporting twice; if
                            // the SDK result already reset it, nothing is reported here.
                            if( waitingForResult ) {
                                setWaitingForResult(false);
                                payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    public void onSuccess(Object data) {
        AlipayOrder result = (AlipayOrder) data;
        startPay(result);
    }

    @Override
    void onCloseAction() {
        payFlowController.reportUnknown(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
    }

    protected void requestAlipayOrder() {
        new PayAuthTask(activity, ((PayIntent) intentData).getGameId(),
                ((PayIntent) intentData).getUid(), channelInfo.token, ((PayIntent) intentData).orderId, this).start().execute();
    }

    protected void createResultHandler() {
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a message with what 101 and a non-null obj carries a status; anything else
                // becomes null and lands in the unknown branch.
                final String sResult = (msg != null && 101 == msg.what && null != msg.obj) ? (String) msg.obj : null;
                // Status 9000 reports success, 4000 or 6001 report failure, and any other status,
                // including null from a missing map, reports unknown.
                if (TextUtils.equals(sResult, "9000")) {
                    Logger.info("mpay-cloud,applyPayWithExecutor,pay success，9000,retSuccess");
                    payFlowController.succeed(ChannelResultData.Destination.ORDER_RESULT);
                } else if (TextUtils.equals(sResult, "4000") ||
                        TextUtils.equals(sResult, "6001")) {
                    Logger.info("mpay-cloud,applyPayWithExecutor,pay failed，4000或6001,retFailure");
                    payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                } else {
                    Logger.info("mpay-cloud,applyPayWithExecutor,pay unknown");
                    payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                }
            }
        };
    }

    private void setWaitingForResult( boolean sign ) {
        Logger.d("AlipayActivity setWaitingForResult = "+sign);
        waitingForResult = sign;
    }

    protected void payWithAlipaySdk(final AlipayOrder order) {
        createResultHandler();

        Runnable payRun = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this worker thread until the SDK returns, so the flag stays true
                // for the whole SDK session that onPageShown checks against.
                setWaitingForResult(true);
                AlipayHelper.reportPayStart(activity, "alipay");
                PayTask alipay = new PayTask(activity);
                Map<String, String> map = alipay.payV2(order.orderInfo, true);
                setWaitingForResult(false);
                String resultStatus = null;
                if( map != null ) {
                    resultStatus = map.get("resultStatus");
                }
                Message msg = new Message();
                msg.what = 101;
                msg.obj = resultStatus;
                // Reporting goes through the handler so PayFlowController is called on the
                // handler's looper thread rather than on this worker.
                if(resultHandler != null) {
                    resultHandler.sendMessage(msg);
                }
                // Tracking runs even when the handler is null, with the same 9000, 4000 and 6001
                // split; a null or empty status is not tracked.
                if (!TextUtils.isEmpty(resultStatus)) {
                    switch (resultStatus) {
                        case "6001":
                        case "4000":
                            AlipayHelper.reportPayResult(activity, "alipay", "fail", map);
                            break;
                        case "9000":
                            AlipayHelper.reportPayResult(activity, "alipay", "success", map);
                            break;
                        default:
                            AlipayHelper.reportPayResult(activity, "alipay", "unknown", map);
                            break;
                    }
                }
            }
        };

        ThreadUtils.getInstance().execute(activity, payRun);
        return;
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    public void startPay(AlipayOrder order) {
        // The window flag change comes first on both routes; cloud mode that is not yet ready
        // falls through to the local SDK.
        setSecureWindow();
        if (MPayBridge.getInstance().isCloudMode())
        {
            if(MPayBridge.getInstance().isCloudPayReady())
            {
                payViaCloud(order);
                return;
            }
        }
        payWithAlipaySdk(order);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        payFlowController = new PayFlowController(activity, intentData);

        setTitleCloseVisible(false);
        setTitleBackVisible(((PayIntent) intentData).hasResultPage);
        setTitle3(((PayIntent) intentData).channel.name);

        requestAlipayOrder();

        // Applied after the order request has started; the id comes from PayContext and is empty
        // when none was cached.
        ActivityUtils.applyAlipayAppId(activity, PayContext.getInstance().getAlipayAppId());
    }

    @Override
    public void onError(final TaskErrorCode error_code, final String message) {
        // Retry re-issues the order request; failure and cancel both report failure with the task
        // message, and logout reports unknown with it.
        handleTaskError(error_code, message, new PayActionListener() {
            @Override
            public void onError() {
                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, message);
            }

            @Override
            public void onRetry() {
                requestAlipayOrder();
            }

            @Override
            public void onCancel() {
                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, message);
            }

            @Override
            public void onLogout() {
                payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT, message);
            }
        });
    }


    protected void payViaCloud(final AlipayOrder order)
    {
        String output = order.orderInfo;

        Logger.info("mpay-cloud,applyPayWithExecutor,start");

        AlipayHelper.trackCloudPayStart(activity, "payAli", ((PayIntent) intentData).orderId);

        // orderInfo goes unchanged into the order field with m set to payAli; a JSON error is only
        // logged and the request is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("m", "payAli");
            json.put("order", output);
        }catch (Exception e){
            Logger.logException(e);
        }

        Logger.info("mpay-cloud,applyPayWithExecutor,alipay给云平台的数据:"+json);


        MPayBridge.getInstance().getExecutor().execute(json.toString(), new Callback(){
            public void invoke(int i, String s) {
                Logger.info("mpay-cloud,applyPayWithExecutor,收到云平台的数据:i:"+i + ";s:"+s);

                if (AlipayStateHolder.waitHandle != null)
                {
                    AlipayStateHolder.waitHandle.setWaiting(true);//开启一个挂起等待
                }

                // Each cloud callback builds its own result handler, replacing any previous one.
                createResultHandler();
                Runnable payRun = new Runnable() {
                    @Override
                    public void run() {

                        // Code 0 reads resultStatus from the bridge result and feeds it through
                        // the same handler as the SDK path; codes 11 and 13 report failure, 10
                        // reports unknown, 12 reports failure with s as the message, and other
                        // codes report nothing.
                        switch (i)
                        {
                            case 0:
                            {
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,s:"+s);
                                String sResult = BridgeResultParser.parsePayResult(s).getResult();

                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,sResult:"+sResult);

                                String sAliPayRet = null;
                                Map<String, String> map = BridgeResultParser.toMap(sResult);
                                if(map != null)
                                {
                                    sAliPayRet = map.get("resultStatus");
                                }
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = sAliPayRet;
                                if (resultHandler != null)
                                {
                                    // Tracked success here only means the status was forwarded;
                                    // the handler still decides success, failure or unknown from
                                    // it.
                                    AlipayHelper.trackCloudPayResult(activity, "payAli", ((PayIntent) intentData).orderId, "success");
                                    resultHandler.sendMessage(msg);
                                } else {
                                    Logger.info("mpay-cloud,AlipayActivity.sHandler == null, track unknown");
                                    AlipayHelper.trackCloudPayResult(activity, "payAli", ((PayIntent) intentData).orderId, "unknown");
                                }
                                break;
                            }
                            // Code 11 falls into case 13, so both report failure with no message.
                            case 11:
                            {
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                //no break
                            }
                            case 13:
                            {
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_ERROR_PARAMETER");
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                                break;
                            }
                            case 10:
                            {
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_UNKNOWN");
                                payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                                AlipayHelper.trackCloudPayResult(activity, "payAli", ((PayIntent) intentData).orderId, "unknown");
                                break;
                            }
                            case 12:
                            {
                                Logger.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_USER_CANCEL,s:"+s);
                                AlipayHelper.trackCloudPayResult(activity, "payAli", ((PayIntent) intentData).orderId, "cancel");
                                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, s);
                                break;
                            }
                        }
                    }
                };

                ThreadUtils.getInstance().execute(activity, payRun);
            }
        });

    }



}
