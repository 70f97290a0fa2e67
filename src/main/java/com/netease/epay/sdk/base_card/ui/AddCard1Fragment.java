/*
 * The add-card page by card number: the number's bank is looked up (get_payGate_info_by_bank.htm
 * asked by the number), then the card's information step (PayAddCard2Fragment) takes the card on
 * through its SMS code to the bind.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.card.PayAddCard2Fragment;

import org.json.JSONObject;

/**
 * The page is just a card-number input built in code. Its next button sends the number to
 * get_payGate_info_by_bank.htm, and an answer that carries payGateInfo shows PayAddCard2Fragment
 * in the same activity.
 */
public class AddCard1Fragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return cardNumberInput(getActivity());
    }

    /**
     * The card number's input and its next button.
     */
    static View cardNumberInput(final FragmentActivity activity) {
        // The views are built here rather than inflated, so the method can return them as a page's
        // whole content.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText cardNo = new EditText(activity);
        cardNo.setHint("请输入银行卡号");
        cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(cardNo);
        Button next = new Button(activity);
        next.setText("下一步");
        // The number is read at tap time with its spaces removed, so "6222 0212 3456" is sent as
        // "622202123456". There is no length or empty check here, so an empty number goes to the
        // server as well.
        next.setOnClickListener(v -> queryCardBank(activity, cardNo.getText().toString().replace(" ", "")));
        root.addView(next);
        return root;
    }

    private static void queryCardBank(FragmentActivity activity, final String cardNo) {
        // JsonBuilder supplies the base request body, and the card number is nested under
        // payGateInfo.cardNo.
        JSONObject params = new JsonBuilder().build();
        JSONObject payGateInfo = new JSONObject();
        LogicUtil.jsonPut(payGateInfo, "cardNo", cardNo);
        LogicUtil.jsonPut(params, "payGateInfo", payGateInfo);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", params, false, activity, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity activity, BankPayGateInfo info) {
                // An answer without payGateInfo does nothing here, and the user stays on this
                // page.
                if (info != null && info.payGateInfo != null) {
                    // The next step gets the credit flag and bank id from the answer, the typed
                    // number, and the whole answer.
                    LogicUtil.showFragmentInActivity(PayAddCard2Fragment.newInstance(info.payGateInfo.isCredit,
                            info.payGateInfo.bankId, cardNo, null, null, null, info), activity);
                }
            }
        });
    }
}
