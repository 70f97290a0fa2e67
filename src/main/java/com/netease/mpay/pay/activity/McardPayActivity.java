/*
 * Screen that pays with a card of a chosen denomination plus its number and password. onCreate
 * builds a grid of the channel's denominations and the two ClearableInput fields. submitMcardPay
 * requires a selected denomination and two non-empty trimmed fields before startMcardPay sends
 * them in a PayNotifyTask. Success moves the flow to the order result. Failures go through
 * handleTaskError, whose listener toasts the message, exits with a USER_LOGOUT result, or exits to
 * the order result. Close exits to the game, and back exits to the order result.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.adapter.DenominationAdapter;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayNotifyTask;
import com.netease.mpay.view.widget.ClearableInput;
import com.netease.mpay.view.widget.SpaceItemDecoration;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class McardPayActivity extends PayBaseActivity {

    /**
     * submitMcardPay treats a null from getSelected as no denomination chosen.
     */
    private DenominationAdapter denominationAdapter;
    private ClearableInput cardNumberInput;
    private ClearableInput cardPasswordInput;

    public McardPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Checks run in a fixed order: denomination, then number, then password. Only the first
     * failing check shows its prompt, and nothing is sent until all three pass.
     */
    private void submitMcardPay() {
        Integer amount = denominationAdapter.getSelected();
        if (amount == null) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__mcard_err_empty_denomination));
            return;
        }

        String cardNum = cardNumberInput.getText().trim();
        if (TextUtils.isEmpty(cardNum)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_mcard_number));
            return;
        }

        String cardPwd = cardPasswordInput.getText().trim();
        if (TextUtils.isEmpty(cardPwd)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_mcard_password));
            return;
        }

        startMcardPay(amount, cardNum, cardPwd);
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    void onCloseAction() {
        payController.navigate(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        // Back exits to ORDER_RESULT rather than to a deposit screen, with no message.
        payController.navigate(ChannelResultData.Destination.ORDER_RESULT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Activity)activity).setContentView(R.layout.netease_mpay__mcard_pay);

        setActionBarVisible(true);
        setTitleBackVisible(((PayIntent) intentData).hasResultPage);
        setTitle3(((PayIntent) intentData).channel.name);

        boolean isTablet = ViewUtils.isTablet((Context) activity);
        RecyclerView mcardPriceList = (RecyclerView) ((Activity)activity).findViewById(R.id.netease_mpay__mcard_price_list);
        // Four columns on tablets and three otherwise. SpaceItemDecoration below also uses wider
        // spacing on tablets.
        mcardPriceList.setLayoutManager(new GridLayoutManager(activity, isTablet ? 4 : 3));
        // The adapter and the labels below both read the same channel denominations.
        denominationAdapter = new DenominationAdapter(activity, ((PayIntent) intentData).channel.getDenominations());
        mcardPriceList.setAdapter(denominationAdapter);

        ArrayList<String> labels = new ArrayList<String>();
        int[] prices = ((PayIntent) intentData).channel.getDenominations();
        // Labels are the plain decimal text of each price; for example, {10, 30} becomes "10" and
        // "30".
        for(int price : prices) {
            labels.add(String.valueOf(price));
        }
        AlipayHelper.getInstance().attach(mcardPriceList, labels);

        int spaceSize = activity.getResources().getDimensionPixelSize(isTablet ? R.dimen.netease_mpay__space_6: R.dimen.netease_mpay__space_3);
        mcardPriceList.addItemDecoration(new SpaceItemDecoration(spaceSize, spaceSize));
        // setHasFixedSize tells RecyclerView that adapter changes will not change the list's size.
        mcardPriceList.setHasFixedSize(true);

        cardNumberInput = new ClearableInput((EditText) ((Activity)activity).findViewById(R.id.netease_mpay__mcard_card_num1), ((Activity)activity).findViewById(R.id.netease_mpay__mcard_num1_delete), new ViewUtils.ClickAction() {
            @Override
            protected void onSingleClick(View v) {
                // The null check covers the moment before cardPasswordInput is assigned by the
                // next statement.
                if(cardPasswordInput != null) {
                    cardPasswordInput.focus();
                }
            }
        });

        cardPasswordInput = new ClearableInput((EditText) ((Activity)activity).findViewById(R.id.netease_mpay__mcard_card_num2), ((Activity)activity).findViewById(R.id.netease_mpay__mcard_num2_delete), new ViewUtils.ClickAction() {
            @Override
            protected void onSingleClick(View v) {
                submitMcardPay();
            }
        });

        ((Activity)activity).findViewById(R.id.netease_mpay__pay).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitMcardPay();
            }
        }.build());
    }

    /**
     * price is the selected denomination. Game id, pay config and order id come from the
     * PayIntent, and the token comes from the current user.
     */
    private void startMcardPay(int price, String cardNum, String cardPwd) {
        new PayNotifyTask(activity,
                ((PayIntent) intentData).getGameId(), ((PayIntent) intentData).getUserId(),
                channelInfo.token, ((PayIntent) intentData).orderId,
                price, cardNum, cardPwd, new TaskCallback() {
            // Ignores the result and moves to the order result without a message; onSuccess routes
            // through this method.
            public void onPaid(Void result) {
                payController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
            }

            @Override
            public void onSuccess(Object result) {
                onPaid((Void) result);
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errObject, final String retUnknown) {
                // Passes false to handleTaskError. Cancel and message both just toast retUnknown,
                // so the user stays on the form and can submit again. Logout exits with 3 and
                // PaymentResult.USER_LOGOUT. Exit goes to the order result with the message text.
                handleTaskError(errObject, retUnknown, false, new PayActionListener() {

                    @Override
                    public void onCancel() {
                        toast(retUnknown);
                    }

                    @Override
                    public void onLogout() {
                        payController.returnTo(ChannelResultData.Destination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, retUnknown);
                    }

                    @Override
                    public void onRetry() {
                        toast(retUnknown);
                    }

                    @Override
                    public void onError() {
                        payController.fail(ChannelResultData.Destination.ORDER_RESULT, retUnknown);
                    }
                });
            }
        }).execute();
    }

}
