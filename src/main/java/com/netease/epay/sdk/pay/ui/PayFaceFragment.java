/*
 * First verify step by face: the confirm screen whose pay button runs the "face" controller
 * through PayingActivity.gotoFacePay.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.pay.R;

/**
 * Uses the shared online-bank layout with its own button label; the face check itself runs in
 * PayingActivity.
 */
public class PayFaceFragment extends PayFragment implements IPayDialogFragment {

    public static PayFaceFragment getInstance() {
        return new PayFaceFragment();
    }

    @Override
    void pay() {
        super.pay();
        // Outside PayingActivity no face check starts.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoFacePay();
        }
        // Reports the button step as done right away, whether or not the face check was started,
        // and before its result exists.
        payResponse(true);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayFace;
        initView(view);
        if (btnPay != null) {
            btnPay.setText("刷脸支付");
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
