/*
 * Collects the payment password and sends its MD5 hash to a presenter that starts the payment.
 * onCreateView builds the layout, binds the input box to the pay button, wires the forgot-password
 * link and result tip, and creates an EpayPayPwdPresenter for this fragment. It must run before
 * pay(), because it assigns etInputPwd and presenter. pay() disables the done button, hashes the
 * typed text and hands it to the presenter. Both payResponse and showPayResult clear the box.
 * showPayResult also shows the error text and brings the keyboard back for another try.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayPwdPresenter;

public class PayPwdFragment extends PayFragment implements IPayDialogFragment {
    private CleanUpEditText etInputPwd;
    private TextView tvForgetPwdTips;
    private TextView tvPayResultTip;
    private IPayPwdPresenter presenter;//输完密码后，用于发起支付调用

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }

    public PayPwdFragment() {
    }

    @Override
    void initView(final View view) {
        super.initView(view);
        refreshFingerprintPayView(view);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The forgot-password link routes to the reset flow. Only a successful reset restarts
        // PayingActivity; any other result leaves the screen as it is.
        if (id == R.id.tvTips) {
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });
        }
    }

    @Override
    protected void pay() {
        super.pay();
        String pwd = etInputPwd.getText().toString();
        // The done button is disabled before the presenter call so a second tap cannot send the
        // same payment again.
        getView().findViewById(R.id.btn_done).setEnabled(false);
        pwd = DigestUtil.getMD5(pwd);
        if (presenter != null) {
            presenter.pay(pwd);
        } else {
            // If onCreateView has not created the presenter, the attempt is reported and a toast
            // is shown, and the done button stays disabled.
            ExceptionUtil.uploadSentry("EP1941_P", "PayPwdFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void payResponse(Boolean result) {
        super.payResponse(result);
        // The box is cleared after any response, so the next attempt starts empty.
        etInputPwd.setText("");
    }

    @Override
    public boolean showPayResult(String errorCode, String error) {
        // This returns true whatever the parent's showPayResult returned.
        super.showPayResult(errorCode, error);
        etInputPwd.setText("");
        // Clearing the box fires the watcher, which empties tvPayResultTip. The error text must
        // therefore be set after clearing, or it would be wiped at once.
        tvPayResultTip.setText(error);
        forceShowKeyboard(etInputPwd);
        return true;
    }

    /**
     * pay() always passes this the MD5 hash, never the plain text.
     */
    public interface IPayPwdPresenter {
        void pay(String pwd);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_paypwd, null);
        method = 2;
        initView(view);
        etInputPwd = view.findViewById(R.id.et_paypwd_input_pwd);
        etInputPwd.addTextChangedListener(watcher);
        new EditBindButtonUtil(btnPay).addEditText(etInputPwd);
        tvForgetPwdTips = view.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);
        tvPayResultTip = view.findViewById(R.id.tvPayResultTip);
        presenter = new EpayPayPwdPresenter(this);
        forceShowKeyboard(etInputPwd);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    /**
     * Every edit clears the result tip. The first edit that adds characters sends one
     * "verifyNameInput" tracking event per fragment instance. For example, typing "1" gives count
     * 1, which tracks and clears the flag, while later deletes (count 0) and later typing do not
     * track again.
     */
    TextWatcher watcher = new SimpleTextWatcher() {
        private boolean isFistInput = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvPayResultTip.setText("");
            if (isFistInput && count > 0) {
                trackData(null, "verifyNameInput", "input", null);
                isFistInput = false;
            }
            if (etInputPwd != null) {
                // A value of 0 means no drawable. The cleanup icon shows on the right only while
                // the box has text and is removed once it is empty.
                etInputPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };

}
