/*
 * The SMS step of adding a bank card: the code sent to the card's phone is typed here and handed
 * to clickDone once complete. The resend button's listener is given by whoever sends the code.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_card.R;

import java.util.Map;

/**
 * Code-entry page of the card-binding flow; subclasses supply the masked phone and decide what
 * happens to a completed code. The views are found in onCreateView, so showPhone and
 * setSendSmsListener do nothing if they are called before the view exists.
 */
public abstract class AddCard3Fragment extends SdkFragment implements IPayDialogFragment {

    private TextView tvPhone;
    private SendSmsButton btnSendSms;

    protected abstract String getPhone();

    protected abstract void clickDone(String smsCode);

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_addcard_sms, null);
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        titleBar.setTitle("输入短信验证码");
        titleBar.setBackShow(false);
        // Closing the title bar finishes the whole hosting activity, not just this page.
        titleBar.setCloseListener(v -> getActivity().finish());
        tvPhone = root.findViewById(R.id.tv_addcard_sms_phone);
        btnSendSms = root.findViewById(R.id.btn_addcard_send_sms);
        SmsAuthCodeEditText etSms = root.findViewById(R.id.et_addcard_sms);
        // Only completion matters here; partial input is ignored, and each complete code goes
        // straight to clickDone.
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String inputAfter, int maxLen) {
            }

            @Override
            public void onTextInputCompleted(String text) {
                clickDone(text);
            }
        });
        // The inflated layout is wrapped so this fragment can be shown as a dialog-style page.
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    /**
     * Prefixes the given phone with the fixed "code sent to" text; does nothing before the view is
     * created.
     */
    public void showPhone(String phone) {
        if (tvPhone != null) {
            tvPhone.setText("验证码已发送至:" + phone);
        }
    }

    /**
     * The code was just sent: the resend button waits, then asks the listener.
     */
    public void setSendSmsListener(SendSmsButton.ISendSmsListener listener) {
        if (btnSendSms != null) {
            btnSendSms.setListener(listener);
            // The listener is set before markSent, so it is already in place when the button
            // finishes its wait.
            btnSendSms.markSent();
        }
    }

    /**
     * Short form of the four-argument trackData, with no extra fields.
     */
    public void trackData(String actionType, String actionTo, String actionResult) {
        trackData(actionType, actionTo, actionResult, null);
    }

    public void trackData(String actionType, String actionTo, String actionResult, Map<String, String> extraMap) {
        // Every event from this page is filed under the card-binding category and the code-input
        // page, with the caller's action, target and result.
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", actionType, actionTo, actionResult, extraMap);
    }
}
