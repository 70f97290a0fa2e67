/*
 * Risk challenge by fingerprint: the fingerprint's token, encrypted with the server's key and the
 * session, goes to handleInputCompleted. The switch button turns to the short password
 * (useShortPwdVerfiy); closing cancels the fingerprint check.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.risk.R;

/**
 * The fingerprint helper calls back here. A success submits the encrypted token, and a failure
 * updates the tip or turns to the password.
 */
public class RiskFpFragment extends RiskFragment implements FingerPrintHelper.SimpleAuthenticationCallback {

    protected View bntSwitchPwd;
    protected FingerPrintHelper fingerPrintHelper;
    private TextView tvTip;

    public static RiskFpFragment newInstance() {
        return new RiskFpFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_fp, null);
        initTitleBar(root, "指纹验证");
        tvTip = root.findViewById(R.id.tv_risk_fp_tip);
        bntSwitchPwd = root.findViewById(R.id.btn_risk_switch_pwd);
        bntSwitchPwd.setOnClickListener(v -> useShortPwdVerfiy());
        fingerPrintHelper = new FingerPrintHelper(getActivity());
        fingerPrintHelper.setCallback(this);
        fingerPrintHelper.setPurpose(2);
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When authentication cannot start, only the tip changes. The switch button still leads to
        // the password.
        if (!fingerPrintHelper.authenticate()) {
            tvTip.setText("指纹不可用，请使用密码");
        }
    }

    protected void cancelFingerPrint() {
        // The null check covers a fragment whose view was never created, so no helper exists.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
    }

    /**
     * In this class, switching only stops the fingerprint check.
     */
    protected void useShortPwdVerfiy() {
        cancelFingerPrint();
    }

    @Override
    public void onAuthenticationSucceeded(String content) {
        // The token is followed by the session id, and the joined string is RSA-encoded with the
        // server key from BaseData.getPK(). It is then sent under the challenge type
        // "fingerPrint".
        handleInputCompleted(RSA.encode(BaseData.getPK(), content + BaseData.getBus().sessionId));
    }

    @Override
    public void onAuthenticationFail(boolean hasTooManyError, FingerPrintHelper.ErrorInfo errorInfo) {
        // After too many errors the check stops and the screen switches to the password. Any other
        // failure only asks the payer to try again.
        tvTip.setText(hasTooManyError ? "指纹验证次数过多，请使用密码" : "再试一次");
        if (hasTooManyError) {
            useShortPwdVerfiy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the check once the view is gone, because the callbacks write to tvTip.
        cancelFingerPrint();
    }

    @Override
    protected String getChallengeType() {
        // The key that handleInputCompleted puts the encrypted token under inside challengeInfo.
        return "fingerPrint";
    }
}
