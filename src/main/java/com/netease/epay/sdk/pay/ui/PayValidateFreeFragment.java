/*
 * Confirm screen of a pay method that needs no verify step: paying sends pay.htm with challenge
 * type "none".
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Needs no credential, so the pay button sends the request directly through PayingActivity.
 */
public class PayValidateFreeFragment extends PayFragment implements IPayDialogFragment {

    public static PayValidateFreeFragment getInstance() {
        return new PayValidateFreeFragment();
    }

    @Override
    void pay() {
        super.pay();
        if (btnPay != null) {
            // Disabled so another tap cannot send a second pay request; nothing in this class
            // enables it again.
            btnPay.setEnabled(false);
        }
        JSONObject verify = new JSONObject();
        // Challenge "none" with bizType "order", the same bizType the SMS steps send.
        LogicUtil.jsonPut(verify, "challengeType", "none");
        LogicUtil.jsonPut(verify, "bizType", "order");
        // Outside PayingActivity nothing is sent, yet the button stays disabled.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).sendPayRequest(verify);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayValidateFree;
        initView(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
