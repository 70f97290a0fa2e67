/*
 * Risk challenge by an SMS (or voice) code sent to the phone in the arguments: sendSms asks for
 * the code, the six typed digits go to verifySms. The "no code" link is set by setNoSmsType.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskSmsFragment extends RiskFragment implements SendSmsButton.ISendSmsListener {

    protected SmsErrorTextView tvSmsError;
    protected SendSmsButton btnSendSms;
    protected SmsAuthCodeEditText etSms;
    /**
     * The mobile, riskType and isQuickPayMobile fields are filled from the arguments in
     * onCreateView; subclasses such as SmsStep read tvSmsError directly.
     */
    protected String mobile;
    protected String riskType;
    protected boolean isQuickPayMobile;

    /**
     * The Bundle keys must match the ones EntranceController.showSms writes. That method sets no
     * "epaysdk_sms_isquickpaymobile", so its pages read false there.
     */
    public static RiskSmsFragment getInstance(boolean isQuickPayMobile, String riskType, String mobile) {
        RiskSmsFragment fragment = new RiskSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPayMobile);
        bundle.putString("epaysdk_sms_riskType", riskType);
        bundle.putString("epaysdk_sms_mobile", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, riskType and mobile stay null and isQuickPayMobile stays false.
        if (args != null) {
            isQuickPayMobile = args.getBoolean("epaysdk_sms_isquickpaymobile");
            riskType = args.getString("epaysdk_sms_riskType");
            mobile = args.getString("epaysdk_sms_mobile");
        }
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_sms, null);
        // A voice challenge is any riskType containing "vvc"; a null riskType or "sms" gets the
        // SMS texts.
        boolean voice = riskType != null && riskType.contains("vvc");
        initTitleBar(root, voice ? "输入语音验证码" : "输入短信验证码");
        TextView tvMobile = root.findViewById(R.id.tv_risk_sms_mobile);
        // A null or empty mobile leaves the line blank. Otherwise the prefix is joined directly to
        // the mobile, e.g. "验证码将发送至:" + mobile.
        tvMobile.setText(TextUtils.isEmpty(mobile) ? "" : (voice ? "网易免费电话拨打至:" : "验证码将发送至:") + mobile);
        tvSmsError = root.findViewById(R.id.tv_risk_sms_error);
        tvSmsError.setPhone(mobile);
        // This must come after tvSmsError is found, since setNoSmsType calls it. The method is
        // protected so subclasses can pick another type.
        setNoSmsType();
        btnSendSms = root.findViewById(R.id.btn_risk_send_sms);
        // The button's listener is this fragment, so its sends land in sendSms below, or in an
        // override such as SmsStep's.
        btnSendSms.setListener(this);
        etSms = root.findViewById(R.id.et_risk_sms);
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String inputAfter, int maxLen) {
            }

            @Override
            public void onTextInputCompleted(String text) {
                verifySms(text);
            }
        });
        btnSendSms.sendSms(true);
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    protected void setNoSmsType() {
        tvSmsError.setNoSmsType(isQuickPayMobile ? NoSmsFragment.TYPE_BANKSEND : NoSmsFragment.TYPE_EPAYSEND);
    }

    /**
     * Asks the server to send the challenge's code (send_risk_sms.htm) for the interrupted request.
     */
    @Override
    public void sendSms() {
        // If no "risk" controller is routed, or it holds no interceptedParams, the request goes
        // out with challengeType only.
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "challengeType", riskType);
        if (controller != null && controller.interceptedParams != null) {
            LogicUtil.jsonPut(body, "interceptedParams", controller.interceptedParams);
        }
        HttpClient.startRequest("send_risk_sms.htm", body, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                // The answer's content is not used; only success matters.
                sendSmsResult(true);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The default failure handling runs first, then the cooldown is reset.
                super.onUnhandledFail(activity, response);
                sendSmsResult(false);
            }
        });
    }

    /**
     * The outcome of asking for the code: a failure lets the payer ask again at once.
     */
    public void sendSmsResult(boolean success) {
        // On success nothing changes and the button keeps its cooldown. The null check covers
        // calls before onCreateView has found the button; EntranceController.requestSms also calls
        // this with false.
        if (!success && btnSendSms != null) {
            btnSendSms.resetColdTime();
        }
    }

    protected void verifySms(String smsCode) {
        // Unlike the password pages, the code is handed on as typed, with no digest.
        handleInputCompleted(smsCode);
    }

    @Override
    protected String getChallengeType() {
        // This is the riskType from the arguments, e.g. "sms", or null when none were given.
        return riskType;
    }
}
