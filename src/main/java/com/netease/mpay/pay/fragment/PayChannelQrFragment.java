/*
 * Shows one payment channel with its icon, name, description and pay button, and above them a QR
 * code requested for the channel given to setChannel. onCreateView looks up the views, starts the
 * QR request, binds the channel row and picks the pay button's label. The QR load has two stages:
 * the first PayQrTask is given a null code, and the code string it reports is fed into a second
 * PayQrTask of the same size. When a bitmap arrives, it replaces the progress bar and
 * payListener.onPay is called for the QR channel. Load errors go to payListener with a prompt
 * whose choices map to result codes.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.pay.listener.PayListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQrTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageLoader;

public class PayChannelQrFragment extends Fragment {
    private AccountInfo accountStore;
    private PayIntent requestParams;
    PayListener payListener;
    private String sessionKey;
    private View qrContainer;
    ImageView qrImage;
    ProgressBar qrProgress;
    private View startLayout;
    private Button payButton;
    private Button disabledPayButton;
    /**
     * Set by newInstance; it drives the icon, name, description and pay button. bindViews
     * dereferences it, so it must not be null.
     */
    private OrderInit.PayChannel payChannel;
    PayBaseActivity.PayCallback resultCallback;

    private boolean needRefresh = false;
    /**
     * Set by setChannel and used only for the QR request and the onPay call after the bitmap
     * loads. It is a separate field from payChannel.
     */
    OrderInit.PayChannel channel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr2, container, false);
        qrContainer = root.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr);
        // qrImage and qrProgress must be found before the QR request starts, because its callbacks
        // write to them.
        initQrViews();

        // Starts a request only if setChannel ran before the view was created, since loadQrCode
        // returns when channel is null.
        loadQrCode(null, getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3));

        // startLayout must be assigned before bindViews, which looks up the description view
        // inside it.
        startLayout = root.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        bindViews(root);
        // Must run after bindViews, because it uses the button fields that bindViews assigns.
        updatePayButton(payChannel);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
        }
    }

    /**
     * An unavailable channel shows the disabled button instead. Otherwise the label and
     * click-tracking id follow the channel type, and deposit is checked first: a channel that is
     * both deposit and one-step gets the prepay label and id "deposit". A null channel gets the
     * confirm label and id "pay".
     */
    private void updatePayButton(OrderInit.PayChannel payChannel) {
        if (payChannel != null && !payChannel.isAvailable()) {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
            int label = R.string.netease_mpay__confirm_pay;
            String buttonId = "pay";
            if (payChannel != null) {
                if (payChannel.isDepositRequired()) {
                    label = R.string.netease_mpay__goto_prepay;
                    buttonId = "deposit";
                } else if (payChannel.isOneStepPay()) {
                    label = R.string.netease_mpay__one_step_pay;
                    buttonId = "one_step_pay";
                }
            }
            payButton.setText(label);
            AlipayHelper.getInstance().bindLabel(payButton, buttonId);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        }
    }

    public static PayChannelQrFragment newInstance(
            String sessionKey,
            AccountInfo accountStore,
            PayIntent intent,
            OrderInit.PayChannel payChannel,
            PayBaseActivity.PayCallback resultCallback,
            PayListener payListener) {
        Logger.d("PayChannelNonQRFragment newInstance: " + payChannel);

        PayChannelQrFragment fragment = new PayChannelQrFragment();
        fragment.sessionKey = sessionKey;
        fragment.accountStore = accountStore;
        fragment.requestParams = intent;
        fragment.payChannel = payChannel;
        fragment.resultCallback = resultCallback;
        fragment.payListener = payListener;

        return fragment;
    }

    /**
     * Returns this for chaining. It must be called before onCreateView for the QR code to load.
     */
    public PayChannelQrFragment setChannel(OrderInit.PayChannel payChannel) {
        this.channel = payChannel;
        return this;
    }


    private void initQrViews() {
        qrImage = qrContainer.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = qrContainer.findViewById(R.id.netease_mpay__progress_qr_code);
    }

    private void bindViews(final View container) {
        ImageView channelIcon = container.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelName = container.findViewById(R.id.netease_mpay__channel_name);

        // Twice the ic_16 dimension in pixels; for example, 32 px becomes a 64 px icon.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelIcon, this.payChannel.iconUrl, iconSize, payChannel.getPlaceholder());
        channelName.setText(this.payChannel.name);

        TextView channelDescription = startLayout.findViewById(R.id.netease_mpay__channel_description);
        final String description = this.payChannel.description;
        if (TextUtils.isEmpty(description)) {
            channelDescription.setVisibility(View.GONE);
        } else {
            channelDescription.setText(description);
        }

        payButton = container.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = container.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (!payChannel.isDepositRequired()) {
                    needRefresh = true;
                }
                payListener.onPay(payChannel);
            }
        }.build());
        // Without a description, both buttons get a larger bottom margin chosen by orientation.
        // The value passed on is a dimen resource id, which applyBottomMargin converts to pixels.
        if (TextUtils.isEmpty(description)) {
            int payButtonMargin = ViewUtils.isLandscape(getContext()) ? R.dimen.netease_mpay__spacing_26 : R.dimen.netease_mpay__spacing_36;
            applyBottomMargin(payButton, payButtonMargin);
            applyBottomMargin(disabledPayButton, payButtonMargin);
        }
    }

    private void applyBottomMargin(Button payButton, int payButtonMargin) {
        ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) payButton.getLayoutParams();
        buttonLayoutParams.bottomMargin = getResources().getDimensionPixelSize(payButtonMargin);
        payButton.setLayoutParams(buttonLayoutParams);
    }

    /**
     * A null qrCode starts the first stage. size is the image size in pixels, reused by every
     * stage and by retries.
     */
    private void loadQrCode(String qrCode, final int size) {
        if (channel == null) {
            return;
        }

        // 支付二维码
        new PayQrTask(getActivity(), requestParams.getGameId(), requestParams.getUid(), accountStore.token, requestParams.orderId,
                channel.id, qrCode, size, new QrCodeLoadCallback(this, size)).execute();
    }

    /**
     * Static nested, so it reaches the fragment only through its field. imageSize is carried so
     * the second stage and any retry request the same size.
     */
    static class QrCodeLoadCallback implements PayQrTask.PayQrCodeListener {
        final PayChannelQrFragment fragment;
        final int imageSize;

        QrCodeLoadCallback(PayChannelQrFragment fragment, int imageSize) {
            this.fragment = fragment;
            this.imageSize = imageSize;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            fragment.qrProgress.setVisibility(View.GONE);
            fragment.qrImage.setImageBitmap(bitmap);
            fragment.qrImage.setVisibility(View.VISIBLE);
            // The QR channel is handed to payListener once the image is visible, not on a button
            // press.
            fragment.payListener.onPay(fragment.channel);
        }

        @Override
        public void onSuccess(String qrCode) {
            fragment.loadQrCode(qrCode, imageSize);
        }

        @Override
        public void onBitmapError(TaskCallback.TaskErrorCode errorCode, final String message) {
            // 二维码加载失败
            fragment.payListener.onError(errorCode, message, true, new PayErrorListener(this, message));
        }

        /**
         * Maps prompt choices to results: confirm gives code 1 with channel error, cancel code 4,
         * and logout code 3, each with the load error message. Retry restarts the load from the
         * first stage at the same size.
         */
        static class PayErrorListener implements PayBaseActivity.PayActionListener {
            final QrCodeLoadCallback callback;
            final String message;

            PayErrorListener(QrCodeLoadCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void onError() {
                callback.fragment.resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
            }

            @Override
            public void onRetry() {
                callback.fragment.loadQrCode(null, callback.imageSize);
            }

            @Override
            public void onCancel() {
                callback.fragment.resultCallback.onResult(4, PaymentResult.USER_CANCEL, message);
            }

            @Override
            public void onLogout() {
                callback.fragment.resultCallback.onResult(3, PaymentResult.USER_LOGOUT, message);
            }
        }
    }


}
