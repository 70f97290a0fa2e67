/*
 * Risk challenge by the six-digit short password: once the grid is full its digest goes to
 * handleInputCompleted.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.risk.R;

public class RiskShortPwdFragment extends RiskFragment {

    protected GridPasswordView gpv;

    public static RiskShortPwdFragment newInstance() {
        return new RiskShortPwdFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_shorty, null);
        initTitleBar(root, "支付密码验证");
        gpv = root.findViewById(R.id.gpv_risk_shorty);
        // The listener fires on every change to the grid. Only a full grid sends the MD5 digest to
        // handleInputCompleted; partial input does nothing.
        gpv.setOnPasswordChangedListener(new EpaySdkPasswordChangedListener() {
            @Override
            public void onPwdChanged(boolean isComplete, String pwdString) {
                if (isComplete) {
                    handleInputCompleted(DigestUtil.getMD5(pwdString));
                    // Clearing right after the hand-off leaves an empty grid, so a rejected
                    // password can be typed again from the start.
                    gpv.clearPassword();
                }
            }
        });
        // The keyboard is raised while the view is built, so the payer can type at once.
        gpv.showKeyBoard();
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    protected String getChallengeType() {
        // In EntranceController.PwdStep, handleInputCompleted is overridden, so this same digest
        // goes to onInput with the step number instead.
        return "shortPwd";
    }
}
