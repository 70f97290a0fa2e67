package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.pay.PayQrTask;
import com.netease.mpay.task.pay.PayResultTask;
import com.netease.mpay.task.pay.PayTask;

/**
 * Loads a QR code for the chosen channel, and once it is shown, queries the pay result.
 */
public class QrCodePayActivity extends BasePayActivity {
    private AccountStorage paymentStore;

    public QrCodePayActivity(FragmentActivity activity) {
        super(activity);
    }
    @Override
    protected PayIntent createPayIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage is keyed by the paying user's id and is handed to PayTask when returning outside
        // the game flow.
        paymentStore = new AccountStorage(activity, payIntent.getUserId());
        ((Activity)activity).setContentView(R.layout.netease_mpay__pay_channel_qrcode);

        setBackEnabled(true);
        setCloseEnabled(payIntent.isFromGame);

        setTitle(payIntent.payItem.name);
        ((Activity)activity).findViewById(R.id.netease_mpay__icon_qr_code).setVisibility(View.GONE);
        ((TextView)((Activity)activity).findViewById(R.id.netease_mpay__price)).setText(
                ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb)
                + payIntent.payItem.getPrice()
        );
        TextView tvScanApp = (TextView)((Activity)activity).findViewById(R.id.netease_mpay__scan_app);
        // Only these three channels get a scan-app label. Any other channel gets an empty label.
        if ("weixinpayqr".equals(payIntent.payItem.channel)) {
            tvScanApp.setText(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(payIntent.payItem.channel)) {
            tvScanApp.setText(R.string.netease_mpay__alipay);
        } else if ("douyinpayqr".equals(payIntent.payItem.channel)) {
            tvScanApp.setText(R.string.netease_mpay__douyin);
        } else {
            tvScanApp.setText("");
        }

        // The first load passes no description. The pixel size also goes to QrCodeCallback.
        loadQrCode(null,
                ((Context)activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size));
    }

    @Override
    void onReturnToGame() {
        if (payIntent.isFromGame) {
            navigator.navigateAndClose(ChannelResultData.Step.GAME);
        } else {
            // Outside the game flow, returning runs a new PayTask, and only its exit reaches the
            // game step.
            startPayTask();
        }
    }

    @Override
    void onReturnToPayment() {
        navigator.navigateAndClose(ChannelResultData.Step.ORDER_RESULT);
    }

    private void startPayTask() {
        PayTask task = new PayTask(activity, null, paymentStore, userInfo, new PayTask.Callback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onExit() {
                navigator.navigateAndClose(ChannelResultData.Step.GAME);
            }
        });
        task.execute();
    }

    final void loadQrCode(String desc, int qrCodeSize) {
        PayQrTask task = new PayQrTask(activity, payIntent.getUserId(),
                payIntent.getToken(), userInfo.deviceId, payIntent.gameInfo,
                payIntent.payItem.channel, desc, qrCodeSize, new QrCodeCallback(this, qrCodeSize));
        task.withDialog().execute();
    }

    // Package-private so the QR code and pay result callbacks can start polling
    void queryPayResult(long payId) {
        PayResultTask task = new PayResultTask(activity, payIntent.getUserId(),
                payIntent.getToken(), payIntent.gameInfo,
                false, new PayResultCallback (this, payId));
        // Polling is enabled only for payments started from the game.
        if (payIntent.isFromGame) {
            task.enablePolling();
        }
        task.start();
    }
}
