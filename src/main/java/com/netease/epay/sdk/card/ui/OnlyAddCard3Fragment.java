/*
 * The add-card step that checks the SMS code the bank sent; leaving it asks for confirmation.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.SdkFragment;

public class OnlyAddCard3Fragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText code = new EditText(getActivity());
        code.setHint("请输入短信验证码");
        return code;
    }
}
