/*
 * A general risk challenge: the payer is told a security check is needed and confirms it; the
 * confirmation (with whether the check is a visible one, verifies identity, and the app is
 * active) goes to onVerifyRisk. The left button aborts.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

public class RiskGeneralFragment extends RiskFragment {
    /**
     * The three flags are filled from the arguments in onCreateView and sent back unchanged when
     * the payer confirms; without arguments all three stay false.
     */
    private boolean needCheck, isAuthVerify, appActive;

    /**
     * The flags go into the arguments Bundle under the same keys onCreateView reads, so a fragment
     * rebuilt by the system from its arguments still has them.
     */
    public static RiskGeneralFragment getInstance(boolean needCheck, boolean isAuthVerify, boolean appActive) {
        RiskGeneralFragment fragment = new RiskGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("needCheck", needCheck);
        bundle.putBoolean("isAuthVerify", isAuthVerify);
        bundle.putBoolean("appActive", appActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            needCheck = args.getBoolean("needCheck");
            isAuthVerify = args.getBoolean("isAuthVerify");
            appActive = args.getBoolean("appActive");
        }
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);
        ((TextView) root.findViewById(R.id.tv_msg)).setText(isAuthVerify ? "为了你的账户安全，需要验证你的身份" : "为了你的账户安全，需要进行安全验证");
        // The left button ends the challenge through abortRisk without sending anything to
        // onVerifyRisk.
        root.findViewById(R.id.btn_left).setOnClickListener(v -> abortRisk());
        root.findViewById(R.id.btn_right).setOnClickListener(v -> {
            // The confirmation nests three levels deep. For example, getInstance(true, false,
            // true) yields
            // {"challengeInfo":{"general":{"needCheck":true,"isAuthVerify":false,"appActive":true}}},
            // and that outer object is what onVerifyRisk receives.
            JSONObject general = new JSONObject();
            LogicUtil.jsonPut(general, "needCheck", needCheck);
            LogicUtil.jsonPut(general, "isAuthVerify", isAuthVerify);
            LogicUtil.jsonPut(general, "appActive", appActive);
            JSONObject challengeInfo = new JSONObject();
            LogicUtil.jsonPut(challengeInfo, "general", general);
            JSONObject riskStrInfo = new JSONObject();
            LogicUtil.jsonPut(riskStrInfo, "challengeInfo", challengeInfo);
            onVerifyRisk(riskStrInfo);
        });
        return root;
    }
}
