/*
 * The add-card page by card number.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.SdkFragment;

public class AddCard1Fragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText cardNo = new EditText(getActivity());
        cardNo.setHint("请输入银行卡号");
        return cardNo;
    }
}
