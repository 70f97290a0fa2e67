/*
 * Shows a QR code for the chosen pay channel and polls for the payment result. onCreate fills in
 * the price and the scan-app hint, then loadQrCode starts PayQrTask with the image size.
 * QrCodeCallback shows the bitmap and calls queryPayResult, which starts PayConfirmTask with a
 * QrPayResultCallback that holds the pay id. PayResultRunnable calls queryPayResult again through
 * that callback. Close returns to the game, or, when the intent has a result page, it runs PayTask
 * with the game's account storage.
 */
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
import com.netease.mpay.task.pay.PayConfirmTask;
import com.netease.mpay.task.pay.PayTask;

public class QrCodePayActivity extends PayBaseActivity {
    /**
     * Set in onCreate and used only by startPayTask, which can run only after onCreate.
     */
    private AccountStorage paymentStore;

    public QrCodePayActivity(FragmentActivity activity) {
        super(activity);
    }
    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage is the game's and is handed to PayTask when returning outside the game flow.
        paymentStore = new AccountStorage(activity, ((PayIntent) intentData).getGameId());
        ((Activity)activity).setContentView(R.layout.netease_mpay__pay_channel_qrcode);

        setTitleBackVisible(true);
        setTitleCloseVisible(!((PayIntent) intentData).hasResultPage);

        setTitle(((PayIntent) intentData).channel.name);
        ((Activity)activity).findViewById(R.id.netease_mpay__icon_qr_code).setVisibility(View.GONE);
        ((TextView)((Activity)activity).findViewById(R.id.netease_mpay__price)).setText(
                ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb)
                + ((PayIntent) intentData).channel.getAmount()
        );
        TextView tvScanApp = (TextView)((Activity)activity).findViewById(R.id.netease_mpay__scan_app);
        // The channel id picks which app the hint names. For example, "alipayqr" shows the Alipay
        // string, and any unknown id leaves the hint blank.
        if ("weixinpayqr".equals(((PayIntent) intentData).channel.id)) {
            tvScanApp.setText(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(((PayIntent) intentData).channel.id)) {
            tvScanApp.setText(R.string.netease_mpay__alipay);
        } else if ("douyinpayqr".equals(((PayIntent) intentData).channel.id)) {
            tvScanApp.setText(R.string.netease_mpay__douyin);
        } else {
            tvScanApp.setText("");
        }

        // The first load passes no description. The size is the pixel value of the dimension
        // resource, and it is also given to QrCodeCallback.
        loadQrCode(null,
                ((Context)activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size));
    }

    @Override
    void onCloseAction() {
        // With no result page, close goes straight to the game. Otherwise PayTask runs, and only
        // its exit callback navigates to the game.
        if (!((PayIntent) intentData).hasResultPage) {
            payController.navigate(ChannelResultData.Destination.GAME);
        } else {
            startPayTask();
        }
    }

    @Override
    void onBackAction() {
        // Back always goes to the order result page and passes no message.
        payController.navigate(ChannelResultData.Destination.ORDER_RESULT);
    }

    private void startPayTask() {
        PayTask task = new PayTask(activity, null, paymentStore, channelInfo, new PayTask.Callback() {
            // Dismissing does nothing, so the user stays on the QR screen.
            @Override
            public void onDismiss() {
            }

            @Override
            public void onExit() {
                payController.navigate(ChannelResultData.Destination.GAME);
            }
        });
        task.execute();
    }

    final void loadQrCode(String desc, int qrCodeSize) {
        PayQrTask task = new PayQrTask(activity, ((PayIntent) intentData).getGameId(),
                ((PayIntent) intentData).getUserId(), channelInfo.token, ((PayIntent) intentData).orderId,
                ((PayIntent) intentData).channel.id, desc, qrCodeSize, new QrCodeCallback(this, qrCodeSize));
        // start() returns the task that is then executed.
        task.start().execute();
    }

    // Package-private so the QR code and pay result callbacks can start polling
    void queryPayResult(long payId) {
        // Each query builds a new task and a new callback carrying the same pay id, so repeated
        // polling keeps no state between rounds.
        PayConfirmTask task = new PayConfirmTask(activity, ((PayIntent) intentData).getGameId(),
                ((PayIntent) intentData).getUserId(), ((PayIntent) intentData).orderId,
                false, new QrPayResultCallback (this, payId));
        // Only payments started from the game check the real-name state with the result.
        if (!((PayIntent) intentData).hasResultPage) {
            task.enableConfirmation();
        }
        task.execute();
    }
}
