/*
 * The first add-card page: type the card number, or bind by one key with a bank
 * (jumpToOneKeyAddCardBankList shows the one-key banks the server offers).
 */
package com.netease.epay.sdk.base_card.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds its layout in code: a title, the shared card-number input and a one-key bind button that
 * starts the bank query.
 */
public class AddCardFragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText("添加银行卡");
        root.addView(title);
        root.addView(AddCard1Fragment.cardNumberInput(getActivity()));
        Button oneKey = new Button(getActivity());
        oneKey.setText("一键绑卡");
        oneKey.setOnClickListener(v -> jumpToOneKeyAddCardBankList());
        root.addView(oneKey);
        return root;
    }

    /**
     * Asks the server for one-key banks and reacts only on success; a missing or empty list, or a
     * gone activity, leaves the page unchanged.
     */
    public void jumpToOneKeyAddCardBankList() {
        HttpClient.startRequest("query_onekey_banks.htm", new JsonBuilder().build(), false, getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject result) {
                JSONArray banks = result.optJSONArray("banks");
                if (banks != null && banks.length() > 0 && activity != null) {
                    // The clicked index selects a bank from the same array, and that bank's JSON
                    // text becomes the detail page's argument.
                    DialogInterface.OnClickListener open = (d, which) -> CardBankDetailFragment.newInstance(banks.optJSONObject(which).toString())
                            .show(activity.getSupportFragmentManager(), "oneKeyBank");
                    String[] names = new String[banks.length()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = banks.optJSONObject(i).optString("bankName");
                    }
                    // With exactly one bank, its page opens directly as index 0 and no picker is
                    // shown; for example, three banks give a three-name list instead.
                    if (names.length == 1) {
                        open.onClick(null, 0);
                    } else {
                        new AlertDialog.Builder(activity).setItems(names, open).show();
                    }
                }
            }
        });
    }
}
