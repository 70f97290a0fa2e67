/*
 * Runs one payment on the Epay channel: onCreate shows a progress layout and requests the order
 * with PayOrderTask, and a returned PayOrderResponse goes to PayOrderProcessor, whose success or
 * failure callback becomes the matching PayFlowController report. Task errors go through
 * handleTaskError, where retry sends the same request again.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.pay.PayOrderProcessor;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayOrderTask;

public class EpayActivity extends PayBaseActivity {
    private PayFlowController payFlowController;

    public EpayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        payFlowController = new PayFlowController(activity, intentData);

        setTitleCloseVisible(false);
        // The back button is always hidden here, unlike the Alipay screen, which takes its
        // visibility from the intent.
        setTitleBackVisible(false);
        setTitle3(((PayIntent) intentData).channel.name);

        requestEpayOrder();
    }

    /**
     * Each call, including every retry, starts a new task with the same game id, uid, pay token
     * and order id; this class sets no retry limit.
     */
    private void requestEpayOrder() {
        new PayOrderTask(activity, ((PayIntent) intentData).getGameId(),
                ((PayIntent) intentData).getUid(), channelInfo.token, ((PayIntent) intentData).orderId,
                new TaskCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        handleOrderResponse((PayOrderResponse)data);
                    }

                    // Processing is handed to PayOrderProcessor, and only its two callbacks decide
                    // the outcome; both report towards the order result screen.
                    void handleOrderResponse(PayOrderResponse result) {
                        PayOrderProcessor orderProcessor = new PayOrderProcessor(activity, new PayOrderProcessor.PayOrderCallback() {
                            @Override
                            public void onFailure() {
                                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, null);
                            }

                            @Override
                            public void onSuccess() {
                                payFlowController.succeed(ChannelResultData.Destination.ORDER_RESULT);
                            }
                        });
                        orderProcessor.process(result);
                    }

                    @Override
                    public void onError(final TaskErrorCode error_code, final String message) {
                        // Failure and cancel both report failure with the task message; logout
                        // reports unknown with the message instead.
                        handleTaskError(error_code, message, new PayActionListener() {
                            @Override
                            public void onError() {
                                payFlowController.fail(ChannelResultData.Destination.ORDER_RESULT, message);
                            }

                            @Override
                            public void onRetry() {
                                requestEpayOrder();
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
                }).execute();
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    /**
     * Closing reports unknown with the game as destination, while back reports unknown towards the
     * order result screen.
     */
    @Override
    void onCloseAction() {
        payFlowController.reportUnknown(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        payFlowController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
    }
}
