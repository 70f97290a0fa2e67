/*
 * Builds the prepaid-card deposit screen and submits the card number and password for the current
 * order. The pay button and the password field's action both call submit. submit trims and checks
 * both fields, then submitDeposit turns the channel amount into a whole number and starts
 * PayNotifyTask with the game, user, token and order id. On success the outcome goes to
 * payController as unknown. Errors pass through handleTaskError, which picks among navigating to
 * the result page, showing a toast, or reporting a logout.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayNotifyTask;
import com.netease.mpay.view.widget.ClearableInput;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

/**
 * Pays by card number and password. Both must be non-blank before the card task (PayNotifyTask) runs, and every
 * outcome is routed through the pay flow controller.
 */
public class McardDepositActivity extends PayBaseActivity {
    /**
     * Both inputs are created in onCreate, and submit reads them, so submit depends on onCreate
     * having already run; only the click actions set up in onCreate call it.
     */
    private ClearableInput cardNumInput;
    private ClearableInput cardPasswordInput;

    public McardDepositActivity(FragmentActivity activity)  {
        super(activity);
    }
    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    void onCloseAction() {
        // Close leaves the flow for the game and passes no message.
        payController.navigate(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        // Back continues the deposit flow and passes a null message.
        payController.navigate(ChannelResultData.Destination.CONTINUE_DEPOSIT, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Activity)activity).setContentView(R.layout.netease_mpay__mcard_deposit);
        setTitleBackVisible(true);
        // The close button appears only when the intent has no result page.
        setTitleCloseVisible(!((PayIntent) intentData).hasResultPage);

        setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));

        ((TextView)((Activity)activity).findViewById(R.id.netease_mpay__mcard_price)).setText(
                ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb)
                + ((PayIntent) intentData).channel.getAmount());
        // Each ClearableInput pairs the text field with its delete view and with an action that
        // runs on the field's single click.
        cardNumInput = new ClearableInput(
                (EditText)((Activity)activity).findViewById(R.id.netease_mpay__mcard_card_num1),
                ((Activity)activity).findViewById(R.id.netease_mpay__mcard_num1_delete),
                new ViewUtils.ClickAction() {
                    @Override
                    protected void onSingleClick(View v) {
                        // The next action on the card number moves focus to the password field.
                        ((Activity)activity).findViewById(R.id.netease_mpay__mcard_card_num2).requestFocus();
                    }
                });
        // The password field's action submits, the same as the pay button, so both paths run the
        // same checks.
        cardPasswordInput = new ClearableInput(
                (EditText)((Activity)activity).findViewById(R.id.netease_mpay__mcard_card_num2),
                ((Activity)activity).findViewById(R.id.netease_mpay__mcard_num2_delete),
                new ViewUtils.ClickAction() {
                    @Override
                    protected void onSingleClick(View v) {
                        submit();
                    }
                });
        ((Activity)activity).findViewById(R.id.netease_mpay__pay).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submit();
            }
        }.build());
    }

    private void submit() {
        // Trimming makes whitespace-only input count as empty: "  " becomes "" and shows the
        // card-number prompt. The number is checked first, so when both fields are empty only the
        // number prompt appears.
        String cardNum = cardNumInput.getText().trim();
        if (TextUtils.isEmpty(cardNum)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_mcard_number));
            return;
        }
        String password = cardPasswordInput.getText().trim();
        if (TextUtils.isEmpty(password)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_mcard_password));
            return;
        }
        submitDeposit(cardNum, password);
    }

    private void submitDeposit(String cardNum, String password) {
        int price;
        try {
            // The amount string is parsed as a float and truncated toward zero, so "10.9" becomes
            // 10 and "30" becomes 30. An amount that cannot be parsed is logged, and the user goes
            // to the order result page without the task running.
            price = (int) Float.valueOf(((PayIntent) intentData).channel.getAmount()).floatValue();
        } catch (Exception ex) {
            Logger.logException(ex);
            payController.navigate(ChannelResultData.Destination.ORDER_RESULT, null);
            return;
        }
        PayNotifyTask task = new PayNotifyTask(activity, ((PayIntent) intentData).getGameId(),
                ((PayIntent) intentData).getUserId(), channelInfo.token, ((PayIntent) intentData).orderId,
                price, cardNum, password,
                new TaskCallback<Void>() {
                    @Override
                    public void onSuccess(Void r) {
                        // The call succeeding does not confirm the payment, so the result is
                        // reported as unknown and the order result page decides what to show.
                        payController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                    }

                    @Override
                    public void onError(TaskCallback.TaskErrorCode error, final String desc) {
                        handleTaskError(error, desc, false, new PayActionListener() {
                            @Override
                            public void onError() {
                                payController.navigate(ChannelResultData.Destination.ORDER_RESULT, desc);
                            }

                            @Override
                            public void onRetry() {
                                // Retry and cancel only show the message. The user stays on this
                                // screen with both inputs kept, ready to submit again.
                                toast(desc);
                            }

                            @Override
                            public void onCancel() {
                                toast(desc);
                            }

                            @Override
                            public void onLogout() {
                                // A logout also goes to the order result page, carrying the
                                // USER_LOGOUT result and the task's message.
                                payController.navigate(ChannelResultData.Destination.ORDER_RESULT, 3,
                                        PaymentResult.USER_LOGOUT, desc);
                            }
                        });
                    }
                });
        task.execute();
    }

    @Override
    public void onActivityResult(int r, int s, Intent data, IntentResult intentResult) {
        super.onActivityResult(r, s, data, intentResult);
        // After the base class handles the result, the same IntentResult is forwarded to the host
        // activity.
        intentResult.sendTo(activity);
    }
}
