/*
 * Lets the user pay with a card number and password on top of PayBaseActivity. onCreate inflates
 * the layout and shows the user name, an optional balance and an optional required amount. It then
 * wires two ClearableInput fields and the deposit button. The number field's action moves focus to
 * the password field. The password field's action and the deposit button both run submitEcardPay,
 * which checks both values and then starts an EcardPayTask carrying order data from the
 * EcardPayIntent. Close leaves the flow for the game, and back goes to CONTINUE_DEPOSIT.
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

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.EcardPayIntent;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.EcardPayTask;
import com.netease.mpay.view.widget.ClearableInput;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

public class EcardPayActivity2 extends PayBaseActivity {

    /**
     * Both inputs are assigned only in onCreate, so submitEcardPay must not run before onCreate
     * has finished.
     */
    private ClearableInput cardNumberInput;
    private ClearableInput cardPasswordInput;

    public EcardPayActivity2(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Checks the number before the password, so when both are empty only the number prompt is
     * shown. Trimming makes whitespace-only input count as empty, and the trimmed values are what
     * get sent.
     */
    private void submitEcardPay() {
        String cardNum = cardNumberInput.getText().trim();
        if(TextUtils.isEmpty(cardNum)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_ecard_number));
            return;
        }

        String cardPwd = cardPasswordInput.getText().trim();
        if(TextUtils.isEmpty(cardPwd)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__input_ecard_password));
            return;
        }
        startEcardPay(cardNum, cardPwd);
    }

    @Override
    void onCloseAction() {
        payController.navigate(ChannelResultData.Destination.GAME);
    }

    @Override
    void onBackAction() {
        payController.navigate(ChannelResultData.Destination.CONTINUE_DEPOSIT);
    }

    /**
     * Game id, pay config, order id and channel all come from the EcardPayIntent built by
     * parseIntent, and the token comes from the logged-in user. EcardPayCallback is given this
     * activity and receives the task's outcome.
     */
    private void startEcardPay(String cardNum, String cardPwd) {
        new EcardPayTask(activity, ((EcardPayIntent) intentData).getGameId(), ((EcardPayIntent) intentData).getUserId(),
                channelInfo.token, cardNum, cardPwd,
                ((EcardPayIntent) intentData).orderId, ((EcardPayIntent) intentData).channel, new EcardPayCallback(this)).start().execute();

    }

    @Override
    protected EcardPayIntent parseIntent(Intent data) {
        // Every cast of intentData to EcardPayIntent in this class relies on this override
        // creating that type.
        return new EcardPayIntent(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Activity)activity).setContentView(R.layout.netease_mpay__ecard_deposit);

        setActionBarVisible(true);
        setTitleBackVisible(((EcardPayIntent) intentData).showBack);

        setTitle3(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_pay));
        TextView username = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__username);
        username.setText(channelInfo.userName);

        TextView balance = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__user_balance_amount);
        TextView needBalanceView = (TextView) ((Activity)activity).findViewById(R.id.netease_mpay__order_price_of_amount);
        // A null balance hides the field with INVISIBLE, which keeps its layout space. An empty
        // needAmount below uses GONE, which removes the space.
        if (((EcardPayIntent) intentData).balance != null) {
            balance.setText(((EcardPayIntent) intentData).balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));
            balance.setVisibility(View.VISIBLE);
        } else {
            balance.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(((EcardPayIntent) intentData).needAmount)) {
            // The raw needAmount is passed through OrderInit.parseAmount before it is put into the
            // template.
            needBalanceView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((EcardPayIntent) intentData).needAmount)));
            needBalanceView.setVisibility(View.VISIBLE);
        } else {
            needBalanceView.setVisibility(View.GONE);
        }

        // The null check covers the moment before cardPasswordInput is assigned by the next
        // statement.
        cardNumberInput = new ClearableInput((EditText) ((Activity)activity).findViewById(R.id.netease_mpay__ecard_card_num1), ((Activity)activity).findViewById(R.id.netease_mpay__ecard_num1_delete), new ViewUtils.ClickAction() {
            @Override
            protected void onSingleClick(View v) {
                if(cardPasswordInput != null) {
                    cardPasswordInput.focus();
                }
            }
        });
        cardPasswordInput = new ClearableInput((EditText) ((Activity)activity).findViewById(R.id.netease_mpay__ecard_card_num2), ((Activity)activity).findViewById(R.id.netease_mpay__ecard_num2_delete), new ViewUtils.ClickAction() {
            @Override
            protected void onSingleClick(View v) {
                submitEcardPay();
            }
        });

        ((Activity)activity).findViewById(R.id.netease_mpay__deposit).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitEcardPay();
            }
        }.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult intentResult) {
        super.onActivityResult(requestCode, resultCode, data, intentResult);
        // After the base handling, the result is always delivered to the host activity, whatever
        // the request code.
        intentResult.sendTo(activity);
    }

}
