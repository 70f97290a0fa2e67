/*
 * Drives a QR-code payment screen. On create it loads the current user from account storage and
 * asks a PayPrepareTask for a QR code. QrCodeFetchCallback hands the result back through
 * showQrCodeView and then starts a QrCodeStatusPoller kept in qrTask. The poller maps each new
 * server status to a screen change: the scanned panel, the expired panel with a refresh button, or
 * returning a success or failure result to the caller. showQrCodeView creates the
 * ContentViewSwitcher, so it must run before any status handler uses contentSwitcher. Back and
 * close both run an exit confirmation that, on exit, stops polling before leaving to the game.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.intent.QrCodePayParams;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrCodePayResp;
import com.netease.mpay.server.response.QrCodePayStatusResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.RealNameQueryTask;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayTask;
import com.netease.mpay.task.pay.PayPrepareTask;
import com.netease.mpay.view.content.PayContentView;
import com.netease.mpay.widget.PollingTask;
import com.netease.mpay.widget.SingleClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QrCodePayPage extends PayBaseActivity {
    /**
     * Pixel sizes of the QR image and its centre icon, read from dimension resources the first
     * time requestQrCode runs; zero means not yet read.
     */
    private int qrImageSize;
    private int qrIconSize;

    /**
     * Current status poller, assigned by QrCodeFetchCallback after a code is shown and stopped and
     * cleared by releaseQrTasks.
     */
    PollingTask qrTask;
    private PayContentView contentView;
    private ContentViewSwitcher contentSwitcher;

    // Shows the view with the given id and hides every other view it has shown before.
    private class ContentViewSwitcher {
        /**
         * Caches every panel looked up so far, keyed by view id. Only cached panels get hidden, so
         * a panel never switched to keeps whatever visibility the layout gave it.
         */
        HashMap viewMap;

        /**
         * Looks the panel up in the cache first and falls back to findViewById, hides every other
         * cached panel, then shows and caches the target. For example, switching to scan and then
         * to expired leaves scan GONE and expired VISIBLE, and switching back to scan reuses the
         * cached view.
         */
        ViewGroup switchTo(int viewId) {
            // The map is created lazily, so a fresh switcher starts with nothing to hide.
            if (viewMap == null) {
                viewMap = new HashMap();
            }
            ViewGroup targetView = (ViewGroup) viewMap.get(viewId);
            if (targetView == null) {
                targetView = (ViewGroup) (((Activity) activity).findViewById(viewId));
            }

            Set<Map.Entry> set = viewMap.entrySet();
            for (Map.Entry entry : set) {
                // Keys are boxed ints, so the cast unboxes them for the comparison with viewId.
                if (entry != null && viewId != (Integer)entry.getKey()) {
                    ViewGroup view = (ViewGroup) entry.getValue();
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            targetView.setVisibility(View.VISIBLE);
            viewMap.put(viewId, targetView);
            return targetView;
        }
    }

    /**
     * Polls the payment status of one order. The super constructor gets the order id from the QR
     * info, while the orderId field starts null and is filled from each status response so later
     * polls carry it.
     */
    class QrCodeStatusPoller extends PollingTask {

        String orderId;
        QrCodePayStatusResp.Status lastStatus;

        QrCodeStatusPoller(Activity activity, QrCodeInfo qrInfo) {
            super(activity, qrInfo.orderId);
            this.orderId = null;
            lastStatus = null;
        }

        @Override
        public boolean onPollResult(Object data) {
            return handleStatus((QrCodePayStatusResp)data);
        }

        @Override
        public BaseTask2 createTask(TaskCallback taskCallback) {
            // Builds a fresh task for each poll from the intent's game, user, order and source,
            // plus the order id from the last response, which is null before the first one.
            return new RealNameQueryTask(QrCodePayPage.this.activity, ((QrCodePayParams)intentData).getGameId(), ((QrCodePayParams)intentData).getUid(), ((QrCodePayParams)intentData).orderId, ((QrCodePayParams)intentData).source, orderId, taskCallback);
        }

        @Override
        public void onPollEnd() {
        }

        // Returns true once the payment has reached a final state and polling can stop.
        public boolean handleStatus(QrCodePayStatusResp statusResponse) {
            // A null response keeps polling without changing the screen.
            if (statusResponse == null) {
                return false;
            }
            this.orderId = String.valueOf(statusResponse.orderId);
            QrCodePayStatusResp.Status status = statusResponse.getStatus();
            // A status only acts on its first arrival; repeats are ignored, so the scanned panel
            // is not switched to again on every poll.
            if (lastStatus == status) {
                return false;
            }
            lastStatus = status;
            // Polling ends by default; only the scanned status and unlisted statuses set it back
            // to false.
            boolean isEnd = true;
            switch (status) {
                case SCANNED_AND_PAYING: {
                    showQrScanned();
                    isEnd = false;
                } break;
                case PAY_SUCCESS: {
                    // Success returns result code 0 with the pay info and a hint to go back to the
                    // game for delivery.
                    payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, 0, PaymentResult.SUCCESS, ResourceUtils.getString(QrCodePayPage.this.activity, R.string.netease_mpay__return_game_to_deliver_product));
                } break;
                case PAY_FAILURE: {
                    // Failure returns code 1 with a channel error and a message asking the user to
                    // order again.
                    payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, 1, PaymentResult.PAY_CHANNEL_ERROR, ResourceUtils.getString(QrCodePayPage.this.activity, R.string.netease_mpay__return_game_to_order_again));
                } break;
                default: {
                    isEnd = false;
                } break;
            }
            return isEnd;
        }

        @Override
        public void onFailure(TaskCallback.TaskErrorCode error, String message) {
            // Expiry is handled here instead of by the base class: polling stops and the expired
            // panel appears. Every other error goes to PollingTask's own handling.
            if (TaskCallback.TaskErrorCode.ERR_QR_CODE_EXPIRED == error) {
                stop();
                showQrExpired();
            }
            else {
                super.onFailure(error, message);
            }
        }

    }

    /**
     * Choosing to stay does nothing, so the QR screen and the poller keep running. Exiting
     * releases the poller and content view before leaving to the game, so no poll outlives the
     * page.
     */
    private void runPayTask() {
        PayTask exitTask = new PayTask(activity, null, storage, channelInfo,
                new PayTask.Callback() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onExit() {
                        releaseQrTasks();
                        payController.navigate(ChannelResultData.Destination.GAME);
                    }
                });
        exitTask.execute();
    }

    /**
     * Both fields are nulled after release, so a second call does nothing.
     */
    private void releaseQrTasks() {
        if (qrTask != null) {
            qrTask.stop();
            qrTask = null;
        }
        if (contentView != null) {
            contentView.destroy();
            contentView = null;
        }
    }

    private void showQrExpired() {
        ViewGroup v = contentSwitcher.switchTo(R.id.netease_mpay__pay_qrcode_expired);
        ((TextView)v.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__scan_qrcode_expired);
        ((TextView)v.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__refresh_qrcode2);
        // The refresh click drops the current poller and then requests a brand-new code, passing
        // null QR info.
        v.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new SingleClickListener() {

            @Override
            protected void onSingleClick(View v) {
                releaseQrTasks();
                requestQrCode(null);
            }

        }.build());
    }

    private void showQrScanned() {
        contentSwitcher.switchTo(R.id.netease_mpay__pay_qrcode_scanned);
    }

    /**
     * Replaces the whole activity layout and creates a new switcher with an empty cache, so panels
     * from an earlier layout are no longer referenced.
     */
    void showQrCodeView(QrCodePayResp response) {
        ((Activity)activity).setContentView(R.layout.netease_mpay__pay_qrcode);

        contentSwitcher = new ContentViewSwitcher();

        setTitleCloseVisible(true);
        setTitleBackVisible(false);
        setTitle3(ResourceUtils.getString(activity, R.string.netease_mpay__qr_code_pay));

        showQrCode(response);
    }

    /**
     * Shows the QR bitmap and the optional centre icon, which is hidden when absent. One of two
     * tip blocks is chosen by whether the user has third-party payment enabled. Only the
     * no-third-party tips show the scanning app name, and it is hidden when blank.
     */
    private void showQrCode(QrCodePayResp response) {
        ViewGroup qrView = contentSwitcher.switchTo(R.id.netease_mpay__pay_qrcode_scan);

        ImageView iconView = (ImageView) (qrView.findViewById(R.id.netease_mpay__img_qr_code));
        iconView.setImageBitmap(response.qrCodeImage);
        iconView.setVisibility(View.VISIBLE);

        ImageView qrIcon = (ImageView)qrView.findViewById(R.id.netease_mpay__icon_qr_code);
        Bitmap img = response.qrCodeIcon;
        if (img != null) {
            qrIcon.setImageBitmap(img);
            qrIcon.setVisibility(View.VISIBLE);
        } else {
            qrIcon.setVisibility(View.GONE);
        }

        boolean bindThird = userInfo.thirdPartyPayEnabled;
        View noThird = qrView.findViewById(R.id.netease_mpay__pay_tips_no_third);
        View withThird = qrView.findViewById(R.id.netease_mpay__pay_tips_with_third);

        if (bindThird) {
            noThird.setVisibility(View.GONE);
            withThird.setVisibility(View.VISIBLE);
        } else {
            noThird.setVisibility(View.VISIBLE);
            withThird.setVisibility(View.GONE);

            TextView appName = (TextView)qrView.findViewById(R.id.netease_mpay__scan_app);
            if (!TextUtils.isEmpty(response.qrInfo.scanAppName)) {
                appName.setVisibility(View.VISIBLE);
                appName.setText(response.qrInfo.scanAppName);
            }
            else {
                appName.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Current user from the game's account storage, loaded in onCreate; showQrCode reads its
     * third-party flag.
     */
    private UserConfig userInfo;
    private AccountStorage storage;

    @Override
    protected QrCodePayParams parseIntent(Intent intent) {
        return new QrCodePayParams(intent);
    }

    public QrCodePayPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage and user must be set before requestQrCode, because showQrCode later reads
        // userInfo and runPayTask passes storage.
        storage = new AccountStorage(activity, ((QrCodePayParams)intentData).getGameId());
        userInfo = storage.configStore().getUserConfig();

        requestQrCode(null);
    }

    /**
     * Null QR info asks for a new code, while the retry dialog passes the earlier QR info. The <=
     * 0 check means the sizes are read from resources only until both are known.
     */
    void requestQrCode(QrCodeInfo qrInfo) {
        if (qrImageSize <= 0 || qrIconSize <= 0) {
            Resources res = ((Context) activity).getResources();
            qrImageSize = res.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size);
            qrIconSize = res.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_pay_size);
        }
        PayPrepareTask prepareTask = new PayPrepareTask(activity,
                ((QrCodePayParams)intentData).getGameId(),
                ((QrCodePayParams)intentData).getUid(),
                ((QrCodePayParams)intentData).orderId,
                ((QrCodePayParams)intentData).payChannel,
                ((QrCodePayParams)intentData).source,
                qrInfo, qrImageSize, qrIconSize, new QrCodeFetchCallback(this));
        prepareTask.execute();
    }

    /**
     * Back is treated like close, so both go through the exit confirmation.
     */
    @Override
    void onBackAction() {
        onCloseAction();
    }

    @Override
    void onCloseAction() {
        runPayTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult dataResult) {
        if (dataResult instanceof ChannelResultData) {
            ChannelResultData channelData = (ChannelResultData) dataResult;
            // Forwards the channel result to the game when the request code is 2 or the channel
            // reports it has finished. Any other result is dropped and the QR screen stays.
            if (requestCode == 2
                    || channelData.isHandled()
                    ) {
                payController.returnTo(ChannelResultData.Destination.GAME, channelData.resultCode, channelData.paymentResult, channelData.message);
            }
        }
    }

}
