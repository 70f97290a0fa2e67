/*
 * Shows a payment channel handled outside a QR code. A start layout holds the icon, name,
 * description and pay button, and a finish layout replaces it after the user returns from paying.
 * Clicking pay hands the channel to payListener. For channels that are neither deposit nor in-app,
 * it also marks needRetry, so the next onResume swaps in the finish layout. There, retry hands the
 * channel over again, and the finish button runs one PayConfirmTask that reports success or
 * failure through resultCallback, toasts while the order is pending, and routes errors to a
 * non-cancellable prompt.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.pay.listener.PayListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayConfirmTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageLoader;

public class PayChannelNonQRFragment2 extends Fragment {
    private String sessionKey;
    private PayIntent requestParams;
    private PayListener payListener;
    private OrderInit.PayChannel payChannel;
    private PayBaseActivity.PayCallback resultCallback;

    private View startLayout;
    private View finishLayout;

    private Button payButton;
    private Button disabledPayButton;

    /**
     * Set by the pay click and cleared by the next onResume, so the finish layout appears once per
     * click. The first onResume after creation sees it false.
     */
    private boolean needRetry = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr, container, false);

        startLayout = root.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        finishLayout = root.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_finish);

        bindViews(root);
        updatePayButton(payChannel);


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needRetry) {
            this.needRetry = false;
            showFinishLayout();
        }
    }

    private void showFinishLayout() {
        // switch to finish layout;
        startLayout.setVisibility(View.GONE);
        finishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are set directly on the new instance for onCreateView to read. payChannel must be
     * non-null, since bindViews reads its fields.
     */
    public static PayChannelNonQRFragment2 newInstance(
            String sessionKey,
            PayIntent intent,
            OrderInit.PayChannel payChannel,
            PayBaseActivity.PayCallback resultCallback,
            PayListener payListener) {
        Logger.d("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQRFragment2 fragment = new PayChannelNonQRFragment2();
        fragment.sessionKey = sessionKey;
        fragment.requestParams = intent;
        fragment.payChannel = payChannel;
        fragment.resultCallback = resultCallback;
        fragment.payListener = payListener;
        return fragment;
    }


    private void bindViews(final View container) {
        ImageView channelIcon = container.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelName = container.findViewById(R.id.netease_mpay__channel_name);

        // Twice the ic_16 dimension in pixels, the same icon size as the QR fragment's row.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelIcon, this.payChannel.iconUrl, iconSize, payChannel.getPlaceholder());
        channelName.setText(this.payChannel.name);

        TextView channelDescription = container.findViewById(R.id.netease_mpay__channel_description);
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
                // Deposit and in-app channels leave needRetry false, so returning to the activity
                // after them keeps the start layout.
                if (!payChannel.isDepositRequired() && !PayChannelUtils.isInAppChannel(payChannel.id)) {
                    needRetry = true;
                }
                payListener.onPay(payChannel);
            }
        }.build());
        // A missing description gets a larger bottom margin on both buttons, 26 in landscape and
        // 36 otherwise, passed as dimen resource ids.
        if (TextUtils.isEmpty(description)) {
            int payButtonMargin = ViewUtils.isLandscape(getContext()) ? R.dimen.netease_mpay__spacing_26 : R.dimen.netease_mpay__spacing_36;
            applyBottomMargin(payButton, payButtonMargin);
            applyBottomMargin(disabledPayButton, payButtonMargin);
        }

        // Retry repeats the original hand-off to payListener and asks the server nothing; only the
        // finish button queries the result.
        ViewUtils.clickable(container.findViewById(R.id.netease_mpay__channel_finish_retry)).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                payListener.onPay(payChannel);
            }
        }.build());

        Button finishButton = container.findViewById(R.id.netease_mpay__channel_finish_pay);
        finishButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startPay();
            }
        }.build());
    }

    /**
     * payButtonMargin is a dimen resource id, converted to pixels here. The button's layout params
     * must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    private void applyBottomMargin(Button payButton, int payButtonMargin) {
        ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) payButton.getLayoutParams();
        buttonLayoutParams.bottomMargin = getResources().getDimensionPixelSize(payButtonMargin);
        payButton.setLayoutParams(buttonLayoutParams);
    }

    /**
     * Same rules as in the QR fragment: an unavailable channel shows the disabled button, and
     * otherwise deposit wins over one-step pay when choosing the label and tracking id.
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

    /**
     * Asks the server once per finish-button press, with no polling, so a pending order leaves the
     * finish layout up for another press.
     */
    private void startPay() {
        PayConfirmTask task = new PayConfirmTask(getActivity(), requestParams.getGameId(), requestParams.getUid(), requestParams.orderId, false, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((PayResultResponse) o);
            }

            public void handleResult(PayResultResponse result) {
                // Success reports code 0 with no message, failure reports code 1 with the server's
                // errorMessage, and any other state only shows a toast.
                if (result.isSuccess()){
                    resultCallback.onResult(0, PaymentResult.SUCCESS, null);
                } else if (result.isFailed()) {
                  resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, result.errorMessage);
                } else {
                    payListener.toast(ResourceUtils.getString(getContext(), R.string.netease_mpay__pay_pay_finish_no_result));
                }
            }

            @Override
            public void onError(TaskErrorCode error, final String message) {
                // The false argument makes the prompt non-cancellable. Confirm ends with code 1
                // and the error message, logout with code 3, and retry or cancel leave the finish
                // layout showing for another press.
                payListener.onError(error, message, false, new PayBaseActivity.PayActionListener() {
                    @Override
                    public void onError() {
                        resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                    }

                    @Override
                    public void onRetry() {
                        // nothing
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLogout() {
                        resultCallback.onResult(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }
        });
        // Confirmation mode is switched on before execute, as PayEngine does for its queries.
        if (requestParams.needConfirmation) {
            task.enableConfirmation();
        }
        task.execute();
    }

}
