/*
 * Payment page for the "douyinpay" flow. After the base onCreate loads the account, it shows a
 * progress layout, fetches pay info for the intent's order with PayInfoTask and hands it to the
 * DyPay SDK. The SDK's result code becomes succeed, cancel or fail on payController2. Task errors
 * go through handleTaskError, where a retry rebuilds the task. Close is hidden, and back appears
 * only when the intent has a result page.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.server.response.DouyinPayInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayInfoTask;
import com.netease.mpay.widget.AlipayHelper;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.Map;

public class DouyinPayActivity extends PayBaseActivity {
    /**
     * Created in onCreate; every outcome of this page, including back and close, is reported
     * through it.
     */
    private PayFlowController payController2;

    public DouyinPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    /**
     * Reached through the back key whenever the back button is hidden, that is when hasResultPage
     * is false; it returns to the game.
     */
    @Override
    void onCloseAction() {
        payController2.navigate(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        payController2.navigate(ChannelResultData.Destination.ORDER_RESULT);
    }

    /**
     * A retry calls this method again, so each attempt builds a new task and reads
     * channelInfo.token afresh, including a token replaced by re-verification.
     */
    protected void startDouyinOrder() {
        PayInfoTask task = new PayInfoTask(activity, ((PayIntent) intentData).getGameId(), ((PayIntent) intentData).getUserId(), channelInfo.token, ((PayIntent) intentData).orderId, new TaskCallback() {
            @Override
            public void onSuccess(Object payData) {
                startDouyinPay((DouyinPayInfo)payData);
            }

            @Override
            public void onError(TaskErrorCode errCode, final String msg) {
               handleTaskError(errCode, msg, new PayActionListener(){
                    @Override
                    public void onError() {
                        payController2.fail(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }

                    @Override
                    public void onRetry() {
                        startDouyinOrder();
                    }

                    @Override
                    public void onCancel() {
                        payController2.fail(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }

                    @Override
                    public void onLogout() {
                        payController2.exitTo(ChannelResultData.Destination.ORDER_RESULT, msg);
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        payController2 = new PayFlowController(activity, intentData);
        // With close hidden and back shown only for hasResultPage, onBackPressed ends at
        // ORDER_RESULT when there is a result page and at GAME otherwise.
        setTitleCloseVisible(false);
        setTitleBackVisible(((PayIntent) intentData).hasResultPage);
        setTitle3(((PayIntent) intentData).channel.name);
        startDouyinOrder();
    }

    private void startDouyinPay(DouyinPayInfo response) {
        // The app id from the server response is set before the DyPay instance is built, and the
        // instance is built on the activity returned by ActivityUtils.getHostActivity.
        DyPay.setAppId(response.appId);
        AlipayHelper.reportPayStart(activity, "douyinpay");
        Activity ctx = ActivityUtils.getHostActivity(activity);
        DyPay dyPay = new DyPay(ctx);
        dyPay.pay(response.getOrderInfo(), new IDyPayResultCallback() {
            @Override
            public void onResult(Map map) {
                Logger.d("DouyinPayActivity onResult: " + map);
                String resultCode = (String)map.get("resultCode");
                String errorMsg = (String)map.get("errorMsg");
                String extraParams = (String)map.get("extraParams");
                // Result codes "0" and "3" count as success and "1" as cancel. Any other code,
                // including a missing one, is a failure with no message. Each case is reported by
                // name before the controller call.
                if("0".equals(resultCode) || "3".equals(resultCode)){
                    AlipayHelper.reportPayResult(activity, "douyinpay",
                            "success", map);
                    payController2.succeed(ChannelResultData.Destination.ORDER_RESULT);
                } else if("1".equals(resultCode)){
                    AlipayHelper.reportPayResult(activity, "douyinpay",
                            "cancel", map);
                    payController2.navigate(ChannelResultData.Destination.ORDER_RESULT);
                } else{
                    AlipayHelper.reportPayResult(activity, "douyinpay",
                            "fail", map);
                    payController2.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                }
            }
        }, true);
    }
}
