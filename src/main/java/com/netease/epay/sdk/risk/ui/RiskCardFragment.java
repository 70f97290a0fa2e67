/*
 * Risk challenge by a bank card: the payer types the full number of one of the cards named (their
 * tails are shown); the number goes to handleInputCompleted.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.risk.R;

import java.util.ArrayList;

/**
 * Shows the cards from getInstance in the hint and submits the trimmed number under the challenge
 * type "card". handleInputCompleted then sends {"challengeInfo":{"card":number}}.
 */
public class RiskCardFragment extends RiskFragment {
    private static final String KEY_CARDS = "epaysdk_risk_cards";

    public static RiskCardFragment getInstance(ArrayList<String> cards) {
        RiskCardFragment fragment = new RiskCardFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_CARDS, cards);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments or no list, the hint falls back to the generic prompt.
        ArrayList<String> cards = getArguments() == null ? null : getArguments().getStringArrayList(KEY_CARDS);
        // Reuses the password challenge's layout, so the ids name a password field and its confirm
        // button.
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_pwd, null);
        initTitleBar(root, "验证银行卡");
        final EditText etCard = root.findViewById(R.id.et_risk_pwd);
        etCard.setInputType(InputType.TYPE_CLASS_NUMBER);
        // For example, cards ["1234", "5678"] end the hint with "1234、5678".
        etCard.setHint(cards == null ? "请输入银行卡号" : "请输入以下任一银行卡的卡号: " + TextUtils.join("、", cards));
        Button confirm = root.findViewById(R.id.btn_risk_confirm);
        new EditBindButtonUtil(confirm).addEditText(etCard);
        confirm.setOnClickListener(v -> {
            String cardNo = etCard.getText().toString().trim();
            // Input that is empty or only spaces submits nothing, and the screen stays.
            if (!TextUtils.isEmpty(cardNo)) {
                handleInputCompleted(cardNo);
            }
        });
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    protected String getChallengeType() {
        return "card";
    }
}
