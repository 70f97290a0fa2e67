/*
 * Runs the deposit (top-up) screen: it shows the user's balance, the amount to deposit, an
 * optional e-card price line and a list of pay channels. The screen switches between a short main
 * list and a paged full list, and both share one PayChannelAdapter. onCreate sets PayEngine's
 * deposit flag, which onPageDestroyed clears, and leaves for CONTINUE_PAY when no order response
 * was passed in. Otherwise it wires the pay button and shows the main list. Pressing pay goes
 * through startPay, and both its result and the later onActivityResult turn into launchPayRequest
 * or payController navigation. Close and back navigate to the game and to continue-deposit.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.DepositIntentParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.adapter.ChannelAdapterHelper;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositActivity extends PayBaseActivity {

    /**
     * One adapter serves both lists. Each setup call rebinds it to the given RecyclerView, and the
     * current selection id is passed along so the choice survives switching lists.
     */
    private PayChannelAdapter channelAdapter;
    /**
     * updateConfirmButton keeps exactly one of these two buttons visible: the active one, or its
     * disabled twin for an unavailable channel.
     */
    private Button payButton;
    private Button disabledPayButton;

    public DepositActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onPageDestroyed() {
        super.onDestroy();
        PayEngine.setInDepositStatus(false);
    }

    @Override
    void onCloseAction() {
        payController.navigate(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        payController.navigate(ChannelResultData.Destination.CONTINUE_DEPOSIT);
    }

    @Override
    protected DepositIntentParams parseIntent(Intent intent) {
        return new DepositIntentParams(intent);
    }

    private void showMainChannel(final DepositOrderResp orderResp, String selectedChannelId) {
        Logger.log("showMainChannel : " + selectedChannelId + " " + orderResp.orderId);
        ((Activity) activity).findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        ((Activity) activity).findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        // The main list gets a reselect listener but no toggle listener, which is the final null
        // argument. Both the carried-over selection and the order's default channel id are handed
        // to the adapter.
        channelAdapter.setup(activity, ((DepositIntentParams) intentData).getPayParams(), PayChannelAdapter.ChannelListType.MAIN_PAY_CHANNEL, (RecyclerView) ((Activity) activity).findViewById(R.id.netease_mpay__main_channel_list), orderResp.channels, selectedChannelId, orderResp.defaultChannelId, orderResp.channelHint,
                new ChannelAdapterHelper.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel selectedChannel) {
                        updateConfirmButton(selectedChannel);
                    }
                }, new PayChannelAdapter.OnReselectListener() {
                    @Override
                    public void onReselect() {
                        OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                        // Reselecting opens the full list while keeping the current choice, or
                        // null when nothing is selected.
                        showAllChannel(orderResp, selectedChannel != null ? selectedChannel.id : null);
                    }
                },
                null

        );

        View morePayChannelItem = (LinearLayout) ((Activity) activity).findViewById(R.id.netease_mpay__show_more_channel);
        // Only on phones, and only when the item sits in a RelativeLayout, since the cast below is
        // valid only for those params; tablets keep the margin from the layout.
        if (!ViewUtils.isTablet(activity) && morePayChannelItem.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) morePayChannelItem.getLayoutParams();
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
            morePayChannelItem.setLayoutParams(lp);
        }
        morePayChannelItem.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                showAllChannel(orderResp, selectedChannel != null ? selectedChannel.id : null);
            }
        }.build());

        // Brings the buttons in line with whatever selection the adapter settled on during setup.
        updateConfirmButton(channelAdapter.getSelectedChannel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before the early return below, so it is on even when the screen leaves
        // at once; onPageDestroyed turns it off.
        PayEngine.setInDepositStatus(true);

        // With no order response there is nothing to pay against, so the flow moves on to
        // CONTINUE_PAY without inflating the layout.
        if (((DepositIntentParams) intentData).orderResp == null) {
            payController.navigate(ChannelResultData.Destination.CONTINUE_PAY);
            return;
        }

        ((Activity) activity).setContentView(R.layout.netease_mpay__deposit_checkstand);
        this.setTitleBackVisible(true);
        this.setTitleCloseVisible(true);
        this.setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));

        channelAdapter = new PayChannelAdapter(activity);

        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__username)).setText(channelInfo.userName);
        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__user_balance_amount)).setText(((DepositIntentParams) intentData).orderResp.balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView ecard_price = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__order_price_of_amount);

        // The e-card line appears only when an e-card number was passed in, with the price that
        // OrderInit.parsePrice derives from it; otherwise the line is hidden.
        if (!TextUtils.isEmpty(((DepositIntentParams) intentData).ecardNo)) {
            ecard_price.setText(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((DepositIntentParams) intentData).ecardNo)));
            ecard_price.setVisibility(View.VISIBLE);
        } else {
            ecard_price.setVisibility(View.GONE);
        }
        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__order_amount)).setText(OrderInit.formatAmount(activity, ((DepositIntentParams) intentData).amount));
        payButton = (Button) ((Activity) activity).findViewById(R.id.netease_mpay__pay);
        disabledPayButton = (Button) ((Activity) activity).findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                OrderInit.PayChannel channel = channelAdapter.getSelectedChannel();
                // A null selection still shows the active button (see updateConfirmButton), so
                // this check is what stops a payment with no channel or an unavailable one and
                // asks the user to pick one.
                if (channel == null || !channel.isAvailable()) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                    return;
                }
                pay(channel);

            }
        }.build());

        // The first display selects the order's default channel.
        showMainChannel(((DepositIntentParams) intentData).orderResp, ((DepositIntentParams) intentData).orderResp.defaultChannelId);
    }

    private void showAllChannel(final DepositOrderResp orderResp, String selectedChannelId) {
        Logger.log("showAllChannel : " + selectedChannelId + " " + orderResp.orderId);
        ((Activity) activity).findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        ((Activity) activity).findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);
        final View nextPageView = ((Activity) activity).findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessView = ((Activity) activity).findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView allChannelList = (RecyclerView) ((Activity) activity).findViewById(R.id.netease_mpay__all_channel_list);
        // The full list has a toggle listener for paging, but no reselect listener.
        channelAdapter.setup(activity, ((DepositIntentParams) intentData).getPayParams(), PayChannelAdapter.ChannelListType.ALL_PAY_CHANNEL, allChannelList, orderResp.channels, selectedChannelId, orderResp.defaultChannelId, orderResp.channelHint,
                new ChannelAdapterHelper.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel selectedChannel) {
                        updateConfirmButton(selectedChannel);
                    }
                }, null,
                new PayChannelAdapter.OnToggleListener() {
                    @Override
                    public void onToggle(boolean isToBottom) {
                        // The adapter reports whether the list reached its bottom; that flag
                        // decides which footer control shows.
                        toggleChannelViews(isToBottom, nextPageView, showLessView);
                    }
                });
        nextPageView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each tap scrolls the full list forward by one page.
                PayChannelAdapter.scrollToNextPage(allChannelList);
            }
        });
        showLessView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                // Going back to the main list carries the current selection with it.
                showMainChannel(orderResp, selectedChannel != null ? selectedChannel.id : null);
            }
        }.build());
        updateConfirmButton(channelAdapter.getSelectedChannel());
    }

    private void updateConfirmButton(OrderInit.PayChannel selectedChannel) {
        // For example, a null selection or an available channel shows the active "confirm deposit"
        // button; only a selected channel that is unavailable shows the disabled button.
        if (selectedChannel == null || selectedChannel.isAvailable()) {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    private void toggleChannelViews(boolean isTipVisible, View showNextPageView, View showLessView) {
        // Exactly one footer shows: at the bottom (true) only "show less", otherwise only "next
        // page".
        showNextPageView.setVisibility(isTipVisible ? View.GONE : View.VISIBLE);
        showLessView.setVisibility(isTipVisible ? View.VISIBLE : View.GONE);
    }

    void pay(OrderInit.PayChannel channel) {
        // A final copy that the callback below reads, to tag the result with the channel id.
        final OrderInit.PayChannel payChannel = channel;
        String orderId = ((DepositIntentParams) intentData).orderResp.orderId;
        String sdk = "";
        startPay(orderId, sdk, channel, false, new PayCallback() {
            @Override
            public void onError(String msg) {
                // Empty error messages are dropped instead of showing a blank toast.
                if (!TextUtils.isEmpty(msg)) {
                    toast(msg);
                }
            }

            @Override
            public void onResult(int resultCode, PaymentResult paymentResult, String message) {
                // The payment result is forwarded as a pay request built from this screen's
                // intent, with the deposit order id and the paying channel's id.
                launchPayRequest(new PayRequestBuilder((PayIntentBase) DepositActivity.this.intentData)
                        .setOrderId(((DepositIntentParams) DepositActivity.this.intentData).orderResp.orderId)
                        .withResult(resultCode, paymentResult, message)
                        .setChannelId(payChannel.id)
                );
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        if (result instanceof ChannelResultData) {
            ChannelResultData channelResult = (ChannelResultData) result;
            // Request code 2, or a result already handled, navigates to the result's destination.
            // An unhandled result for request code 0 is forwarded as a pay request. Unhandled
            // results for any other code are ignored: for example, code 0 launches a request, code
            // 2 navigates, and code 1 does nothing.
            if (2 != requestCode && !channelResult.isHandled()) {
                if (requestCode == 0) {
                    launchPayRequest(new PayRequestBuilder((PayIntentBase) intentData)
                            .setOrderId(((DepositIntentParams) intentData).orderResp.orderId)
                            .withResult(channelResult.resultCode, channelResult.paymentResult, channelResult.message)
                            .setChannelId(channelResult.channel.id)
                    );
                }
            } else {
                payController.navigate(channelResult.destination, channelResult.resultCode, channelResult.paymentResult, channelResult.message);
            }

        }
    }

}
