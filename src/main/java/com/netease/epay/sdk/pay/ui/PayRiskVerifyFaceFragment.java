/*
 * Face-recognition verification step inside the payment flow. pay() builds a NewBaseResponse in
 * memory from the current verify policy's face-detect URL and message. It turns this into risk
 * JSON and routes it to the "risk" controller. On a successful result it asks PayingActivity to
 * finish the "RISK_VERIFY_FACE_RECOGNITION" verification. onCreateView inflates the ebank layout,
 * sets method and initializes the inherited views. refreshPayBtn switches the button label and the
 * protocol text's visibility according to the pay controller's password-free selection.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 支付中 app 内刷脸验证逻辑
 */
public class PayRiskVerifyFaceFragment extends PayFragment implements IPayDialogFragment {

    public static PayRiskVerifyFaceFragment getInstance() {
        return new PayRiskVerifyFaceFragment();
    }

    @Override
    void pay() {
        super.pay();

        BaseVerifyPolicy baseVerifyPolicy = PayData.getNowVerifyPolicy();
        // Without a policy or its related info, the problem is reported to Sentry and pay()
        // returns without routing, so no verification starts.
        if (baseVerifyPolicy == null || baseVerifyPolicy.baseItemRelateInfo == null) {
            ExceptionUtil.uploadSentry("EP1985", "baseVerifyPolicy is null");
            return;
        }
        // Built locally rather than received from a server; only the face-detect fields and the
        // fromBaseVerify flag are filled in.
        NewBaseResponse response = new NewBaseResponse<>();
        response.riskType = new RiskChallengeType();
        response.riskType.riskVerify = new RiskVerify();
        response.riskType.riskVerify.riskVerifyFaceDetectUrl = baseVerifyPolicy.baseItemRelateInfo.riskVerifyFaceDetectUrl;
        response.riskType.riskVerify.riskVerifyFaceDetectMsg = baseVerifyPolicy.baseItemRelateInfo.riskVerifyFaceDetectMsg;
        response.riskType.fromBaseVerify = true;
        JSONObject infoJson = ControllerJsonBuilder.getRiskJson(new JsonBuilder().build(), response, null);
        ControllerRouter.route("risk", getActivity(), infoJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A failed result is ignored, so the fragment stays on screen, and the step
                // finishes only if the host is a PayingActivity.
                if (result.isSuccess) {
                    if (PayRiskVerifyFaceFragment.this.getActivity() instanceof PayingActivity) {
                        ((PayingActivity) PayRiskVerifyFaceFragment.this.getActivity()).finishCurrentVerify("RISK_VERIFY_FACE_RECOGNITION", null);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshPayBtn(View frame) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // A missing controller counts as password-free not being selected, giving the plain label
        // with the protocol text hidden.
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并刷脸支付");
            }
            frame.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("刷脸支付");
            }
            frame.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 8;
        initView(frame);
        // The view is wrapped in MockDialogFragmentLayout, which this override returns in place of
        // a plain View.
        return new MockDialogFragmentLayout(getActivity(), frame);
    }


}
