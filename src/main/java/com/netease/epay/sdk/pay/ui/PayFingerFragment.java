/*
 * First verify step by fingerprint. The fingerprint's content, encrypted with the server's public
 * key and the session, goes to PayingActivity as the step's token. Where the fingerprint cannot be
 * used (or fails too often) the step switches to the policy's other item.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.pay.R;

/**
 * Registers itself as the fingerprint callback, so success and failure come back to this fragment.
 */
public class PayFingerFragment extends PayFragment implements IPayDialogFragment, FingerPrintHelper.SimpleAuthenticationCallback {

    private static final String KEY_PK = "key";
    private static final String KEY_SWITCH = "switchAtOnce";
    /**
     * The current fingerprint session; replaced on each pay and stopped on switching or when the
     * view is destroyed.
     */
    private FingerPrintHelper helper;

    /**
     * switchAtOnce true makes the screen switch to the other verify item as soon as it is shown.
     */
    public static PayFingerFragment getInstance(String publicKey, boolean switchAtOnce) {
        PayFingerFragment fragment = new PayFingerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PK, publicKey);
        args.putBoolean(KEY_SWITCH, switchAtOnce);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops listening first so no fingerprint result arrives after the step has been switched.
     */
    private void switchItem() {
        if (helper != null) {
            helper.stopAuthenticate();
        }
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null, true);
        }
    }

    @Override
    void pay() {
        super.pay();
        // A second tap stops the earlier session so only one listens at a time.
        if (helper != null) {
            helper.stopAuthenticate();
        }
        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.setCallback(this);
        helper.setPurpose(1);
        // When authentication cannot start, the step switches at once instead of waiting.
        if (!helper.authenticate()) {
            switchItem();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String content) {
        // Without arguments the key is null and is still passed to RSA.encode.
        String publicKey = getArguments() == null ? null : getArguments().getString(KEY_PK);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, RSA.encode(publicKey, content + BaseData.getBus().sessionId));
        }
    }

    @Override
    public void onAuthenticationFail(boolean hasTooManyError, FingerPrintHelper.ErrorInfo errorInfo) {
        // Failures below the limit leave the sensor listening; only too many errors show the toast
        // and switch.
        if (hasTooManyError) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            switchItem();
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayFinger;
        initView(view);
        if (btnPay != null) {
            btnPay.setText("指纹支付");
        }
        if (getArguments() != null && getArguments().getBoolean(KEY_SWITCH)) {
            // Posted so the switch runs after onCreateView has returned the view, not while it is
            // still being built.
            view.post(this::switchItem);
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void onDestroyView() {
        // Stopped here so no callback reaches the fragment after its view is gone.
        if (helper != null) {
            helper.stopAuthenticate();
        }
        super.onDestroyView();
    }
}
