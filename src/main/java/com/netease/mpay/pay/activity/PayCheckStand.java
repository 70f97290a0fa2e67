/*
 * Runs a payment checkstand screen. onCreate loads order data through PayInitTask, and its
 * callback stores the OrderInit and calls selectInitialChannel. That method starts a designated or
 * tiktok flow, shows a one-step guide dialog for alipay or epay, or builds the channel selector.
 * The main and full channel lists share one PayChannelAdapter, and every selection change goes
 * through updatePayButton. Each payment carries a callback from createPayCallback that either
 * completes, shows a message, or drops the failed channel and returns to the selector.
 * CheckStandState records the active stage and later decides the guest flag in the result.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.adapter.ChannelAdapterHelper;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.task.pay.PayInitTask;
import com.netease.mpay.task.pay.PayTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageLoader;

public class PayCheckStand extends PayBaseActivity {
    /**
     * Created in onCreate from the intent's game id and handed to every PayTask started on close
     * or back.
     */
    private AccountStorage storage;
    /**
     * Package-private so OrderInitCallback can assign it. It is null until the first load
     * succeeds, and most methods here read it without a null check.
     */
    OrderInit orderInit;
    private CheckStandState state;
    /**
     * Created in selectInitialChannel and rebuilt in place by showMainChannel and showAllChannel.
     * It stays null on the tiktok path, which returns before it is created.
     */
    PayChannelAdapter channelAdapter;
    /**
     * Doubles as the guard that makes initCheckStand inflate the layout only once.
     */
    private View checkStandView;
    private TextView orderAmountView;
    private Button payButton;
    private Button payDisabledButton;

    /**
     * Holds the current PayState and logs every change. Its predicates let payment callbacks and
     * completePay react to the stage the screen was in.
     */
    final static private class CheckStandState {
        private PayState state;

        void setState(final PayState state) {
            Logger.log("CheckStandState.setState: " + state);
            this.state = state;
        }

        boolean isOneStepGuide() {
            return state == PayState.STATE_GUIDE_ALIPAY_ONE_STEP
                    || state == PayState.STATE_GUIDE_EPAY_ONE_STEP;
        }

        boolean isSelectorState() {
            return state == PayState.STATE_SELECTOR;
        }

        boolean isDesignated() {
            return state == PayState.STATE_DESIGNATED;
        }

    }

    /**
     * STATE_INIT is set at the start of every selectInitialChannel call, and STATE_COMPLETE is set
     * after the result has been handed to finishWithResult.
     */
    private enum PayState {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_EPAY_ONE_STEP,
        STATE_SELECTOR,
        STATE_COMPLETE,
    }

    public PayCheckStand(FragmentActivity activity) {
        super(activity);
    }


    /**
     * The adapter is null if close is pressed before the selector exists, for example from the
     * one-step guide dialog, so the params are then built with a null channel. onExit sends the
     * user back to the game, and onDismiss does nothing.
     */
    private void startPayTask() {
        final OrderInit.PayChannel selectedChannel = channelAdapter == null ? null : channelAdapter.getSelectedChannel();
        final String orderInitParams = OrderInit.buildPayParams(activity, selectedChannel);
        PayTask payTask = new PayTask(activity, orderInitParams, storage, channelInfo, new PayTask.Callback() {
            @Override
            public void onExit() {
                payController.navigate(ChannelResultData.Destination.GAME);
            }

            @Override
            public void onDismiss() {

            }
        });
        payTask.execute();
    }

    private String getProductName() {
        // Null-safe because completePay can be reached from PayResultCallback when no order has
        // loaded.
        return orderInit == null ? null : orderInit.productName;
    }

    private void showLastPay() {
        final View lastPayPanel = ((Activity) activity).findViewById(R.id.netease_mpay__pay_lastpay);
        // The panel is hidden first so that every early return below leaves it hidden. That covers
        // no order, no last channel id, and a last channel that is no longer in the order, for
        // example after onPayFailure removed it.
        lastPayPanel.setVisibility(View.GONE);
        if (orderInit == null) {
            return;
        }
        final String lastPayChannelId = orderInit.lastPayChannel;
        if (TextUtils.isEmpty(lastPayChannelId)) {
            return;
        }
        final OrderInit.PayChannel lastPayChannel = orderInit.findChannel(lastPayChannelId);
        if (lastPayChannel == null) {
            return;
        }
        final ImageView channelIconView = (ImageView) lastPayPanel.findViewById(R.id.netease_mpay__lastpay_icon);
        if (orderInit.showIcon) {
            // The icon is requested at twice the ic_22 dimension: a value of 33 px asks for 66 px.
            int channelIconSize = ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageLoader.load(channelIconView, lastPayChannel.iconUrl, channelIconSize, lastPayChannel.getPlaceholder());
        }

        // On phones the panel is pinned to the end edge, vertically centered, with no top margin.
        // Tablets keep the layout's own params. The cast assumes the panel's parent is a
        // FrameLayout.
        if (!ViewUtils.isTablet(((Context) activity))) {
            final ViewGroup.LayoutParams lp = lastPayPanel.getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            params.topMargin = 0;
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            lastPayPanel.setLayoutParams(params);
        }

        ViewUtils.adjustForNotch(lastPayPanel);

        lastPayPanel.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                AlipayHelper.getInstance().logClick(activity, "last_pay_" + lastPayChannel.id);
                // Uses the non-designated path, so a one-step channel may still go through
                // one-step pay.
                startPayWithChannel(lastPayChannel, false);
            }
        });
        lastPayPanel.setVisibility(View.VISIBLE);
    }

    private void initCheckStand() {
        // Only the first call inflates the content view. Later calls from repeated showSelector
        // runs keep the existing views and their listeners.
        if (checkStandView != null) {
            return;
        }
        ((Activity) activity).setContentView(R.layout.netease_mpay__pay_checkstand);

        setTitleCloseVisible(true);
        setTitleBackVisible(false);

        setTitle3(ResourceUtils.getString(activity, R.string.netease_mpay__pay));

        checkStandView = ((Activity) activity).findViewById(R.id.netease_mpay__pay_checkstand);
        orderAmountView = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__order_amount);

        payButton = (Button) ((Activity) activity).findViewById(R.id.netease_mpay__pay);
        payDisabledButton = (Button) ((Activity) activity).findViewById(R.id.netease_mpay__pay_disabled);

        final Drawable icon = GameIconLoader.getIcon(activity);
        if (icon != null) {
            final ImageView gameIcon = (ImageView) ((Activity) activity).findViewById(R.id.netease_mpay__game_icon);
            gameIcon.setImageDrawable(icon);
        }

        final TextView productName = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__product_name);
        // Requires orderInit to be loaded, because productName is read without a null check.
        productName.setText(orderInit.productName);

        final TextView userName = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__user);
        userName.setText(channelInfo.userName);

        final TextView orderAmountTitle = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__order_amount_title);
        orderAmountTitle.setText(R.string.netease_mpay__pay_title);

        // Starts with the order-level amount. updatePayButton later replaces it with the selected
        // channel's amount.
        orderAmountView.setText(formatPrice(orderInit.getAmount()));

        payButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A null or unavailable selection is refused with a toast instead of starting a
                // payment.
                final OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                if (selectedChannel == null || !selectedChannel.isAvailable()) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                } else {
                    startPayWithChannel(selectedChannel, false);
                }
            }
        }.build());
    }

    /**
     * Precedence is the tiktok flow first, then a designated channel, then the alipay one-step
     * guide, then the epay one-step guide, and otherwise the selector.
     */
    final void selectInitialChannel() {
        state.setState(PayState.STATE_INIT);
        if (orderInit.isTiktokFlow()) {
            startTiktokPay(((CheckstandIntentParams) intentData).orderId);
            return;
        }
        OrderInit.PayChannel designatedChannel = null;
        // Any non-empty designated id counts, even one that is not in the order's channel list.
        final boolean autoPay = !TextUtils.isEmpty(((CheckstandIntentParams) intentData).designatedChannel);
        if (autoPay) {
            designatedChannel = orderInit.findChannel(((CheckstandIntentParams) intentData).designatedChannel);
        }
        // Built before branching so that the selector and the failure and message callbacks all
        // have an adapter to work with.
        channelAdapter = new PayChannelAdapter(activity);
        if (autoPay) {
            if (designatedChannel != null) {
                state.setState(PayState.STATE_DESIGNATED);
                // Under strict designation the channel is activated before payment starts.
                if (((CheckstandIntentParams) intentData).strictDesignation) designatedChannel.activate();
                startPayWithChannel(designatedChannel, true);
                return;
            } else if (((CheckstandIntentParams) intentData).strictDesignation) {
                payController.navigate(ChannelResultData.Destination.GAME,
                        ResourceUtils.getString(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }
        final OrderInit.PayChannel alipayChannel = orderInit.findChannel("alipay");
        final OrderInit.PayChannel epayChannel = orderInit.findChannel("epay");

        // Alipay is tested first, so if both channels are one-step the alipay guide wins.
        if (alipayChannel != null && orderInit.isAlipayOneStep()) {
            showOneStepGuide(alipayChannel);
        } else if (epayChannel != null && orderInit.isEpayOneStep()) {
            showOneStepGuide(epayChannel);

        } else {
            showSelector();
        }
    }

    private void showSelector() {
        // Safe to call repeatedly after a guide's other-method choice, a failure or a message. The
        // layout is inflated once, and the main list is rebuilt on the order's default channel
        // each time.
        initCheckStand();
        checkStandView.setVisibility(View.VISIBLE);
        showLastPay();
        state.setState(PayState.STATE_SELECTOR);
        showMainChannel(orderInit.defaultChannel);
    }

    @Override
    void onCloseAction() {
        startPayTask();
    }

    @Override
    void onBackAction() {
        startPayTask();
    }

    private String formatPrice(final String price) {
        // Prepends the currency unit string to the raw price text with no numeric formatting: a
        // unit of "¥" and a price of "6.00" give "¥6.00".
        return ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb) + price;
    }

    /**
     * creatingView is true only from onCreate. A reload passes false, so OrderInitCallback
     * refreshes the existing adapter instead of repeating the initial channel choice.
     */
    void loadOrderInit(boolean creatingView) {
        new PayInitTask(activity,
                ((CheckstandIntentParams) intentData).getGameId(),
                ((CheckstandIntentParams) intentData).getServerId(),
                channelInfo.uid,
                ((CheckstandIntentParams) intentData).sessionToken,
                ViewUtils.isTablet(((Context) activity)),
                new OrderInitCallback(this, creatingView), false).execute();
    }


    private void showMainChannel(final String channelId) {
        Logger.log("showMainChannel : " + channelId);
        ((Activity) activity).findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        ((Activity) activity).findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);
        // Rebuilds the shared adapter as the main list, starting on channelId. A downward fling
        // and the show-more button both switch to the full list and carry over the current
        // selection. No bottom-state listener is needed here.
        channelAdapter.createAdapter(activity,
                ((CheckstandIntentParams) intentData).getGameId(),
                PayChannelAdapter.ChannelListType.MAIN_PAY_CHANNEL,
                (RecyclerView) ((Activity) activity).findViewById(R.id.netease_mpay__main_channel_list),
                orderInit.channels,
                channelId, orderInit.defaultChannel, orderInit.maxVisibleCount,
                new ChannelAdapterHelper.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel payChannel) {
                        updatePayButton(payChannel);
                    }
                },
                new PayChannelAdapter.FlingDownListener() {
                    @Override
                    public void onFlingDown() {
                        final OrderInit.PayChannel channel = channelAdapter.getSelectedChannel();
                        PayCheckStand.this.showAllChannel(channel != null ? channel.id : null);
                    }
                },
                null);

        ((Activity) activity).findViewById(R.id.netease_mpay__show_more_channel).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                final OrderInit.PayChannel channel = channelAdapter.getSelectedChannel();
                PayCheckStand.this.showAllChannel(channel != null ? channel.id : null);
            }
        }.build());

        // Syncs the button and the amount with whatever the rebuilt adapter has selected.
        updatePayButton(channelAdapter.getSelectedChannel());
    }

    @Override
    protected CheckstandIntentParams parseIntent(Intent intent) {
        return new CheckstandIntentParams(intent);
    }

    private void showOneStepGuide(final OrderInit.PayChannel payChannel) {
        // Only alipay and epay have a guide, and any other channel falls back to the selector.
        final boolean isAlipay = "alipay".equals(payChannel.id);
        final boolean isEpay = "epay".equals(payChannel.id);

        if (!isAlipay && !isEpay) {
            showSelector();
            return;
        }

        state.setState(isAlipay
                ? PayState.STATE_GUIDE_ALIPAY_ONE_STEP
                : PayState.STATE_GUIDE_EPAY_ONE_STEP);

        // The same key tags the show, close, pay and other log events of this dialog.
        final String key = isAlipay
                ? "alipay_one_step_pay_guide"
                : "epay_one_step_pay_guide";
        final int layoutId = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = ActivityUtils.createDialog(activity, true);
            AlipayHelper.getInstance().logShow(activity, key);
            // The dialog is not cancelable, so the user has to pick close, one-step pay or another
            // method.
            dialog.setCancelable(false);
            dialog.setContentView(layoutId);

            final ImageView channelIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            final TextView channelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            final int channelIconSize = ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageLoader.load(channelIcon, payChannel.iconUrl, channelIconSize, payChannel.getPlaceholder());
            channelName.setText(payChannel.name);

            final TextView productName = (TextView) dialog.findViewById(R.id.netease_mpay__product_name);
            productName.setText(orderInit.productName);
            final TextView amount = (TextView) dialog.findViewById(R.id.netease_mpay__order_amount);
            // Shows the channel's amount, not the order-level amount.
            amount.setText(formatPrice(payChannel.getAmount()));

            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AlipayHelper.getInstance().logAction(activity, key, "close");
                    // Close starts a PayTask, just like the screen's own close and back actions.
                    startPayTask();
                }
            });

            final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            ViewGroup.LayoutParams lp = null;
            // The dialog window is sized from the content root's layout params, and only when that
            // root and its params exist.
            if (layout != null) {
                lp = layout.getLayoutParams();
            }
            if (lp != null) {
                Window window = dialog.getWindow();
                window.setLayout(lp.width, lp.height);
            }

            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AlipayHelper.getInstance().logAction(activity, key, "pay");
                    dialog.dismiss();
                    final String orderId = ((CheckstandIntentParams) intentData).orderId;
                    // The callback is bound to this channel, so completePay reports its amount and
                    // id and sees the guide state when it sets the guest flag.
                    PayCheckStand.this.startOneStepPay(orderId, payChannel, createPayCallback(payChannel));
                }
            });
            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AlipayHelper.getInstance().logAction(activity, key, "other");
                    dialog.dismiss();
                    showSelector();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
            // fallback
            showSelector();
        }
    }

    void updatePayButton(final OrderInit.PayChannel payChannel) {
        // An unavailable channel swaps in the disabled button. A null channel counts as available
        // and gets the default confirm label.
        if (payChannel != null && !payChannel.isAvailable()) {
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        } else {
            String logKey = "pay";
            int resId = R.string.netease_mpay__confirm_pay;
            if (payChannel != null) {
                // Deposit-required is checked before one-step: a channel that is both gets the
                // prepay label and the "deposit" log key.
                if (payChannel.isDepositRequired()) {
                    resId = R.string.netease_mpay__goto_prepay;
                    logKey = "deposit";
                } else if (payChannel.isOneStepPay()) {
                    resId = R.string.netease_mpay__one_step_pay;
                    logKey = "one_step_pay";
                }
            }
            payButton.setText(resId);
            AlipayHelper.getInstance().bindLabel(payButton, logKey);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        }
        // Uses the channel's amount, or the order-level amount when nothing is selected.
        orderAmountView.setText(formatPrice(payChannel == null ? orderInit.getAmount() : payChannel.getAmount()));
    }

    private void showAllChannel(final String channelId) {
        Logger.log("showAllChannel : " + channelId);
        ((Activity) activity).findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        ((Activity) activity).findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);
        // These views are captured for the bottom listener. toggleViews hides next-page and shows
        // show-less while the list is at its bottom, and does the reverse otherwise.
        final View nextPage = ((Activity) activity).findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessChannel = ((Activity) activity).findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView rvChannelList = (RecyclerView) ((Activity) activity).findViewById(R.id.netease_mpay__all_channel_list);
        channelAdapter.createAdapter(activity,
                ((CheckstandIntentParams) intentData).getGameId(),
                PayChannelAdapter.ChannelListType.ALL_PAY_CHANNEL,
                rvChannelList,
                orderInit.channels,
                channelId, orderInit.defaultChannel, orderInit.maxVisibleCount,
                new ChannelAdapterHelper.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel payChannel) {
                        updatePayButton(payChannel);
                    }
                },
                null,
                new PayChannelAdapter.BottomStateListener() {
                    @Override
                    public void onBottomChanged(final boolean isAtBottom) {
                        PayCheckStand.this.toggleViews(isAtBottom, nextPage, showLessChannel);
                    }
                });
        nextPage.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PayChannelAdapter.scrollToNextPage(rvChannelList);
            }
        });
        showLessChannel.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                final OrderInit.PayChannel channel = channelAdapter.getSelectedChannel();
                PayCheckStand.this.showMainChannel(channel != null ? channel.id : null);
            }
        }.build());
        // Re-syncs the button for the selection the full-list adapter starts with.
        updatePayButton(channelAdapter.getSelectedChannel());
    }

    void completePay(int resultCode,
                     PaymentResult paymentResult,
                     String message,
                     final OrderInit.PayChannel payChannel) {
        // Parsed as guide-state OR (channel present AND one-step). A designated flow always forces
        // the flag false, even for a one-step channel.
        boolean payViaGuest = state.isOneStepGuide() ||
                payChannel != null && payChannel.isOneStepPay();
        payViaGuest = payViaGuest && !state.isDesignated();
        // With no channel, the amount is null and the channel id is an empty string. This happens
        // on the paths from PayResultCallback.
        finishWithResult(new PayRequestBuilder((PayIntentBase) intentData)
                .setSessionToken(((CheckstandIntentParams) intentData).sessionToken)
                .withResult(resultCode, paymentResult, message)
                .build(getProductName(),
                        payChannel == null ? null : payChannel.getAmount(),
                        payChannel == null ? "" : payChannel.id, payViaGuest));
        state.setState(PayState.STATE_COMPLETE);
    }

    private void toggleViews(final boolean top, final View upperView, final View lowerView) {
        upperView.setVisibility(top ? View.GONE : View.VISIBLE);
        lowerView.setVisibility(top ? View.VISIBLE : View.GONE);
    }

    /**
     * A designated payment always uses startPay with the designation flag, skipping one-step pay
     * even when the channel offers it.
     */
    void startPayWithChannel(OrderInit.PayChannel payChannel, boolean designation) {
        final PayBaseActivity.ChannelResultCallback callback = createPayCallback(payChannel);
        if (designation) {
            startPay(((CheckstandIntentParams) intentData).orderId,
                    orderInit.productName, payChannel, true, callback);
        } else {
            // One-step pay needs both the channel's own flag and PayChannelUtils reporting the
            // channel id as enabled.
            boolean oneStepPay = payChannel.isOneStepPay() && PayChannelUtils.isChannelEnabled(payChannel.id);
            if (oneStepPay) {
                startOneStepPay(((CheckstandIntentParams) intentData).orderId, payChannel, callback);
            } else {
                startPay(((CheckstandIntentParams) intentData).orderId,
                        orderInit.productName, payChannel, false, callback);
            }
        }
    }

    /**
     * Binds the paying channel into the callback so a later result can report it.
     */
    private PayBaseActivity.ChannelResultCallback createPayCallback(final OrderInit.PayChannel payChannel) {
        return new PayBaseActivity.ChannelResultCallback() {
            @Override
            public void onError(String message) {
                toast(message);
                // After a message from a guide or designated flow, the selector is opened so the
                // user can pick again. If the selector is already open, it is left as it is.
                if (!state.isSelectorState()) {
                    showSelector();
                }
            }

            @Override
            public void onChannelResult(String message, OrderInit.PayChannel payChannel) {
                PayCheckStand.this.onPayFailure(message, payChannel);
            }

            @Override
            public void onResult(int resultCode, PaymentResult paymentResult, String message) {
                completePay(resultCode, paymentResult, message, payChannel);
            }
        };
    }

    private void onPayFailure(String message,
                              OrderInit.PayChannel payChannel) {
        toast(message);
        if (payChannel != null) {
            // Removing the channel from the order means the rebuilt selector, which reads
            // orderInit.channels, no longer offers it. The last-pay panel also stays hidden if
            // that channel was the last one used.
            orderInit.removeChannel(payChannel.id);
        }
        showSelector();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data, IntentResult intentResult) {
        // Any other result type is ignored.
        if (intentResult instanceof ChannelResultData) {
            ChannelResultData result = (ChannelResultData) intentResult;
            // Request code 2 with a failed result drops the channel and returns to the selector.
            if (2 == requestCode && result.failed) {
                onPayFailure(result.message, result.channel);
            } else if (2 != requestCode && !result.isSuccess()) {
                // For other codes, an unsuccessful result completes the pay on code 0, reloads the
                // order data without repeating the initial choice on code 1, and does nothing
                // otherwise.
                if (0 == requestCode) {
                    completePay(result.resultCode, result.paymentResult, result.message, result.channel);
                } else if (1 == requestCode) {
                    loadOrderInit(false);
                }
            } else {
                // This branch is reached by a successful non-2 result or a non-failed code-2
                // result. The stored session record is marked consumed only when channelInfo.type
                // is 2 and the result code is 0 or 2, and a record that is already consumed is not
                // rewritten.
                if (channelInfo != null && 2 == channelInfo.type) {
                    if (result.resultCode == 0
                            || result.resultCode == 2) {
                        // mark the stored session record as consumed
                        final AccountStorage accountStorage = new AccountStorage(activity, ((CheckstandIntentParams) intentData).getGameId());
                        final SessionRecord sessionRecord = accountStorage.getSessionStore().sessionRecord();
                        if (sessionRecord != null && !sessionRecord.consumed) {
                            sessionRecord.consumed = true;
                            accountStorage.getSessionStore().saveRecord(sessionRecord);
                        }
                    }
                }
                payController.navigate(ChannelResultData.Destination.GAME,
                        result.resultCode, result.paymentResult, result.message);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new AccountStorage(activity, ((CheckstandIntentParams) intentData).getGameId());
        // state must exist before loadOrderInit, because the load callback calls
        // selectInitialChannel, which sets it straight away.
        state = new CheckStandState();
        loadOrderInit(true);
    }
}
