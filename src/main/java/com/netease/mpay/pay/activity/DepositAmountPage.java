/*
 * Shows a top-up screen where the user picks a deposit amount. If the intent carries a balance,
 * onCreate shows the checkstand at once. Otherwise it hides the checkstand and loads the balance
 * through RealnameTask, whose DepositBalanceCallback fills selectedAmount and then calls
 * showDepositView. Picking an amount creates a deposit order and opens the channel selector. A
 * returned channel result either goes on to the game or the pending payment, or starts a
 * background balance reload that only refreshes the balance text. Back returns to the pending
 * payment; close returns to the game.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.DepositAmountParams;
import com.netease.mpay.intent.DepositIntentParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.adapter.DepositAmountAdapter;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.DepositConfig;
import com.netease.mpay.storage.store.ConfigStore;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.DepositOrderTask;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositAmountPage extends PayBaseActivity {
    private View checkstandView;
    private TextView balanceView;

    /**
     * Holds the user's balance, not a picked amount. It is set from the intent or from the balance
     * callback and shown in the balance text, and it is null until known.
     */
    Integer selectedAmount;

    @Override
    protected DepositAmountParams parseIntent(Intent intent) {
        return new DepositAmountParams(intent);
    }

    public DepositAmountPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Activity)activity).setContentView(R.layout.netease_mpay__select_deposit_amount);

        setTitleCloseVisible(true);
        // The back button is offered only when the source is 1.
        setTitleBackVisible(1 == ((DepositAmountParams)intentData).source);
        setTitle3(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));

        checkstandView = ((Activity)activity).findViewById(R.id.netease_mpay__deposit_checkstand);

        selectedAmount = ((DepositAmountParams)intentData).balance;
        if (selectedAmount != null) {
            showDepositView();
        } else {
            // INVISIBLE keeps the layout space while the balance loads in the foreground.
            checkstandView.setVisibility(View.INVISIBLE);
            loadBalance(true);
        }
    }

    /**
     * Needs selectedAmount to be set. It fills the name and balance, the e-card entry when the
     * stored deposit config enables it, the needed-price line and the amount grid. With no
     * configured amounts it returns straight to the pending payment instead of showing an empty
     * grid.
     */
    final void showDepositView() {
        checkstandView.setVisibility(View.VISIBLE);

        TextView nameView = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__username);
        nameView.setText(channelInfo.userName);

        balanceView = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__user_balance_amount);

        DepositConfig config = new ConfigStore(activity).getDepositConfig();
        View ecardDepositView = ((Activity)activity).findViewById(R.id.netease_mpay__deposit_ecard_channel);
        if (config.isEcardDepositEnabled()) {
            ecardDepositView.setVisibility(View.VISIBLE);
            ecardDepositView.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The current balance goes along as the last parameter, so the e-card screen
                    // receives it.
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.EcardDepositActivity, new DepositAmountParams(((DepositAmountParams)intentData).getCommonParams(), ((DepositAmountParams)intentData).orderId, ((DepositAmountParams)intentData).source, ((DepositAmountParams)intentData).scene, ((DepositAmountParams)intentData).orderPrice, selectedAmount),
                            null, Integer.valueOf(1));
                }
            }.build());
        } else {
            ecardDepositView.setVisibility(View.GONE);
        }

        // Plain concatenation: a balance of 50 shows as 50 followed by the unit string.
        balanceView.setText(selectedAmount + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView orderPriceView = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__order_price_of_amount);
        // The needed-price line appears only when the intent carries an order price.
        if (!TextUtils.isEmpty(((DepositAmountParams) intentData).orderPrice)) {
            orderPriceView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((DepositAmountParams) intentData).orderPrice)));
            orderPriceView.setVisibility(View.VISIBLE);
        } else {
            orderPriceView.setVisibility(View.GONE);
        }

        boolean isLandscape = ViewUtils.isLandscape((Context) activity);

        int[] depositAmounts = config.getDepositAmounts();
        if (null == depositAmounts || depositAmounts.length <= 0) {
            payController.returnTo(ChannelResultData.Destination.CONTINUE_PAY);
        } else {
            RecyclerView amountList = (RecyclerView) ((Activity)activity).findViewById(R.id.netease_mpay__depoist_amount_list);
            // Landscape uses 4 columns and wider spacing; portrait uses 3 columns.
            amountList.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 4 : 3));
            amountList.setAdapter(new DepositAmountAdapter(activity, depositAmounts, new DepositAmountAdapter.OnAmountClickListener() {
                @Override public void onAmountClick(String price) {
                    startDeposit(price);
                }
            }));

            Resources res = ((Context) activity).getResources();
            int columnSpacing = res.getDimensionPixelSize(isLandscape ? R.dimen.netease_mpay__space_5 : R.dimen.netease_mpay__space_2);
            amountList.addItemDecoration(new GridSpacingDecoration(columnSpacing, columnSpacing));
            amountList.setHasFixedSize(true);
        }
    }

    /**
     * Updates only the text, for background reloads. It needs showDepositView to have run once so
     * that balanceView is set.
     */
    final void refreshBalanceText() {
        balanceView.setText(selectedAmount + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));
    }

    @Override
    void onBackAction() {
        payController.returnTo(ChannelResultData.Destination.CONTINUE_PAY);
    }

    @Override
    void onCloseAction() {
        payController.returnTo(ChannelResultData.Destination.GAME);
    }

    /**
     * Creates a deposit order for the chosen price. On success the order id is stored in the
     * shared PayContext and the channel selector opens with the order response. Failures are only
     * shown as a toast, except logout, which exits to the order result with the message.
     */
    void startDeposit(final String price) {
        DepositOrderTask task = new DepositOrderTask(activity,
                ((DepositAmountParams) intentData).getGameId(),
                ((DepositAmountParams) intentData).getUid(),
                channelInfo.token,
                price,
                ((DepositAmountParams) intentData).source,
                ((DepositAmountParams) intentData).scene,
                ViewUtils.isLandscape((Context) activity),
                new TaskCallback() {

                    public void onOrderCreated(DepositOrderResp response) {
                        PayContext.getInstance().setDepositOrderId(response.orderId);

                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.SelectDepositChannelActivity,
                                new DepositIntentParams(((DepositAmountParams) intentData).getCommonParams(), channelInfo.uid, ((DepositAmountParams) intentData).orderPrice, price, response),
                                null, Integer.valueOf(1));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onOrderCreated((DepositOrderResp) data);
                    }

                    @Override public void onError(TaskErrorCode errorCode, String message) {
                        DepositAmountPage.this.handleTaskError(errorCode, message, false,
                                new PayActionListener() {

                                    @Override public void onError() {
                                        toast(message);
                                    }

                                    @Override public void onRetry() {
                                        toast(message);
                                    }

                                    @Override public void onCancel() {
                                        toast(message);
                                    }

                                    @Override public void onLogout() {
                                        payController.exitTo(ChannelResultData.Destination.ORDER_RESULT, message);
                                    }
                                });
                    }
                });
        task.execute();
    }

    /**
     * The foreground flag picks both the realname mode and whether the callback rebuilds the whole
     * view or only the balance text.
     */
    void loadBalance(boolean foreground) {
        RealnameTask task = new RealnameTask(activity,
                ((DepositAmountParams) intentData).getGameId(),
                ((DepositAmountParams) intentData).getUid(),
                foreground ? RealnameTask.RealnameMode.USER_BALANCE_IN_FOREGROUND : RealnameTask.RealnameMode.USER_BALANCE_IN_BACKGROUND,
                new DepositBalanceCallback(this, foreground));
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult dataResult) {
        super.onActivityResult(requestCode, resultCode, data, dataResult);

        if (dataResult instanceof ChannelResultData) {
            ChannelResultData channelData = (ChannelResultData) dataResult;
            // GAME and CONTINUE_PAY pass the child's result code, payment result and message on to
            // the controller. Any other destination keeps this page and reloads the balance in the
            // background.
            switch (channelData.destination) {
                case GAME:
                case CONTINUE_PAY:
                    payController.returnTo(channelData.destination, channelData.resultCode, channelData.paymentResult, channelData.message);
                    break;
                default:
                    loadBalance(false);
                    break;
            }
        }
    }
}
