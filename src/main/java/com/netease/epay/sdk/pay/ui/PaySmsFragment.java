/*
 * Runs the payment screen that checks an SMS or phone-call code. PayData.nowBaseVerifyItem picks
 * the method value, the wording and the no-SMS error type. When hasPasswdFreePayView() is true, it
 * uses the older layout, where the user types the code and presses the pay button. Otherwise it
 * uses a newer layout that submits as soon as the code field is complete. After the layout is set
 * up, the presenter is created and initialised, and a code is sent automatically unless the screen
 * was opened from the pay chooser. Sending goes through sendSms() to the presenter, which reports
 * back through initSendSmsView. Codes are submitted through clickDone to presenter.pay, and
 * results come back to payResponse and setIsBankSend.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.AutoSmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPaySmsPresenter;

public class PaySmsFragment extends PayFragment implements SendSmsButton.ISendSmsListener, IPayDialogFragment {
    private static final String KEY_FROM_PAY_CHOOSER = "from_pay_chooser";
    private static final String KEY_SHOW_FACE_ENTRY = "platformShowFaceEntry";

    private SmsErrorTextView tvSmsError;
    private SendSmsButton btnSendSms;

    private AutoSmsAuthCodeEditText etInputSms;
    private SmsAuthCodeEditText etInputSmsNew;
    private TextView tvTopInfo;

    private String cellPhoneNumber;
    private IPaySmsPresenter presenter;
    /**
     * This watcher is attached only to the older layout's field, and it logs the input event once,
     * on the first change that adds characters.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        private boolean isFirstInput = true;//是否第一次输入，用于统计用户输入行为
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isFirstInput && count > 0) {
                isFirstInput = false;
                trackData(null, "verifyNameInput", "input", null);
            }
        }
    };


    public interface IPaySmsPresenter {
        void sendSms();

        void pay(String smsCode);

        void init();
    }

    public static PaySmsFragment getInstance(boolean fromPayChooser) {
        PaySmsFragment fragment = new PaySmsFragment();
        Bundle data = new Bundle();
        data.putBoolean(KEY_FROM_PAY_CHOOSER, fromPayChooser);
        fragment.setArguments(data);
        return fragment;
    }

    private boolean isFromPayChooser() {
        // A missing arguments bundle counts as not coming from the chooser, so the automatic send
        // still happens.
        return getArguments() != null && getArguments().getBoolean(KEY_FROM_PAY_CHOOSER);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_paysms, null);
        // The verify item defaults to "SMS" before it is read below, so an empty value is treated
        // as normal SMS.
        if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
            PayData.nowBaseVerifyItem = "SMS";
        }

        // Normal SMS types give 3, and every other verify item gives 9.
        method = isNormalSMS() ? 3 : 9;

        initView(view);

        // Uses the selected card's phone if the current pay method is a PayCard, otherwise the
        // account phone. A non-empty masked mobile from the verify policy below overrides both.
        if (PayData.nowPayChooser instanceof PayCard) {
            cellPhoneNumber = ((PayCard) PayData.nowPayChooser).getMobilePhone();
        } else {
            cellPhoneNumber = BaseData.accountMobile;
        }

        BaseVerifyPolicy.VerifyItemRelateInfo relateInfo = null;
        BaseVerifyPolicy verifyPolicy = PayData.getNowVerifyPolicy();
        if (verifyPolicy != null)
            relateInfo = verifyPolicy.baseItemRelateInfo;

        if (relateInfo != null && !TextUtils.isEmpty(relateInfo.maskMobile))
            cellPhoneNumber = verifyPolicy.baseItemRelateInfo.maskMobile;
        // Only one of the two layouts is filled in, so either etInputSms or etInputSmsNew stays
        // null. Later methods choose between them with the same check.
        if (hasPasswdFreePayView()) {
            view.findViewById(R.id.rl_older_sms_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_new_sms_layout).setVisibility(View.GONE);

            etInputSms = view.findViewById(R.id.et_input_sms);
            etInputSms.setHint("请先获取验证码");
            etInputSms.addTextChangedListener(textWatcher);
            btnSendSms = view.findViewById(R.id.btn_send_sms);
            btnSendSms.setListener(this);
            tvSmsError = view.findViewById(R.id.tv_receiving_sms_error);
            // The pay button is tied to the older code field, and it is the only field pay()
            // reads.
            EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(btnPay);
            editBindButtonUtil.addEditText(etInputSms);

        } else {
            view.findViewById(R.id.rl_older_sms_layout).setVisibility(View.GONE);
            view.findViewById(R.id.rl_new_sms_layout).setVisibility(View.VISIBLE);
            tvSmsError = view.findViewById(R.id.tv_receiving_sms_error_new);
            btnSendSms = view.findViewById(R.id.btn_send_sms_new);
            btnSendSms.setListener(this);
            tvTopInfo = view.findViewById(R.id.tv_addcardsms_top_info);
            etInputSmsNew = view.findViewById(R.id.et_input_sms_new);
            etInputSmsNew.requestFocus();

            // In the new layout, a complete code goes straight to clickDone without the pay
            // button.
            etInputSmsNew.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
                @Override
                public void onTextInputChanged(String inputAfter, int maxLen) {
                    /* ignore */
                }

                @Override
                public void onTextInputCompleted(String text) {
                    clickDone(text);
                }
            });

            // If there is no phone number, the top line is left as it is and an error is uploaded.
            if (!TextUtils.isEmpty(cellPhoneNumber)) {
                updateSmsTopInfo(cellPhoneNumber);
            } else {
                ExceptionUtil.uploadSentry("EP1986", "PaySmsFragment cellPhoneNumber is null");
            }
        }

        // The presenter must exist before trySendSmsAuto, because sendSms() reports an error when
        // presenter is null.
        presenter = new EpayPaySmsPresenter(this);
        presenter.init();
        trySendSmsAuto();

        return new MockDialogFragmentLayout(getActivity(), view);
    }


    //进入短信界面时自动发送一次短信（从支付方式选择页进入时不发送）
    private void trySendSmsAuto() {
        // When opened from the pay chooser, no code is sent until the user taps the send button.
        if (!isFromPayChooser()) {
            btnSendSms.sendSms(true);
        }
    }

    private void updateSmsTopInfo(String phone) {
        // Non-normal verify items deliver the code by phone call, so the top line names a call.
        if (isNormalSMS()) {
            LogicUtil.showSmsMobile(tvTopInfo, "验证码将发送至:" + phone);
        } else {
            LogicUtil.showSmsMobile(tvTopInfo, "网易免费电话拨打至:" + phone);
        }
    }

    @Override
    public void sendSms() {
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ExceptionUtil.uploadSentry("EP1944_P", "PaySmsFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }

    }

    public void initSendSmsView(boolean isSuccess, CharSequence widgetText) {
        // Normal SMS reads "sent to" on success and "will send to" on failure. Other items always
        // read "call to", whatever the result.
        String tipText = "";
        if (isNormalSMS()) {
            if (isSuccess) {
                tipText = "已发送至:" + cellPhoneNumber;
            } else {
                tipText = "将发送至:" + cellPhoneNumber;
            }
        } else {
            tipText = "拨打电话至:" + cellPhoneNumber;
        }
        // The older layout shows the tip as the field hint, while the new layout writes it to the
        // top line, and only for normal SMS.
        if (hasPasswdFreePayView()) {
            etInputSms.setHint(tipText);
            forceShowKeyboard(etInputSms);
        } else {
            if (isNormalSMS())
                LogicUtil.showSmsMobile(tvTopInfo, "验证码" + tipText);
            forceShowKeyboard(etInputSmsNew);
        }
        // After a failed send the button's cool-down is reset, so the user can resend right away.
        if (!isSuccess)
            btnSendSms.resetColdTime();
    }

    public boolean isNormalSMS() {
        // Only these three items count as SMS. Other items, such as the VVC ones handled in
        // setIsBankSend, fall through to the phone-call wording and method 9.
        return "SMS".equals(PayData.nowBaseVerifyItem) ||
                "MOBILE_SMS".equals(PayData.nowBaseVerifyItem) ||
                "QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem);
    }

    private void clickDone(String input) {
        if (presenter != null) {
            presenter.pay(input);
        } else {
            ExceptionUtil.uploadSentry("EP1945_P", "PaySmsFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }


    @Override
    protected void pay() {
        super.pay();
        // Payment is blocked until the send button has been used at least once.
        if (!btnSendSms.isClick) {
            ToastUtil.show(getActivity(), "请先获取验证码，再支付！");
            return;
        }
        // btn_done is disabled before submitting, so a second press cannot send the same code
        // twice. It reads the older layout's field, which is where the pay button is used.
        getView().findViewById(R.id.btn_done).setEnabled(false);
        clickDone(etInputSms.getText().toString());
    }

    @Override
    public void payResponse(Boolean isResultRight) {
        super.payResponse(isResultRight);
        // The send button's cool-down gets the result flag, and whichever code field is in use is
        // cleared for the next try.
        btnSendSms.resetColdTime(isResultRight);
        if (hasPasswdFreePayView()) {
            etInputSms.setText("");
        } else {
            etInputSmsNew.setText("");
        }
    }

    public void setIsBankSend(boolean isBankSend) {
        tvSmsError.setIsBankSend(isBankSend);
        // Maps the current verify item to a no-SMS error type. Items not listed leave the type as
        // it was.
        if ("QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(2);
        } else if ("MOBILE_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(1);
        } else if ("QUICK_PAY_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(8);
        } else if ("MOBILE_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(7);
        }
    }
}
