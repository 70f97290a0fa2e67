/*
 * The card-information step of adding a bank card: the card's inputs (card number, holder's name,
 * id number, and for credit cards the CVV2 and expiry when the bank asks them) and the bank's
 * phone. The inputs are found by index through getInputLayout: 1 card number, 2 id number,
 * 4 name, 5 CVV2, 6 expiry. Subclasses submit the card in doneClick.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.List;
import java.util.Map;

/**
 * onCreateView inflates the form and returns it wrapped in MockDialogFragmentLayout. initView and
 * initBankInputItemView need that view to exist first. initBankInputItemView rebuilds the inputs
 * and records each one in InputLayout under its index, which is how readers find them. Subclasses
 * extend doneClick to submit, and updateCreditExpire to react to the expiry.
 */
public class AddCard2Fragment extends SdkFragment implements IPayDialogFragment {

    /**
     * These two flags are read only while the inputs are built, so they must be set before
     * initBankInputItemView runs.
     */
    protected boolean isNeedCvv2;
    protected boolean showPeriod;
    protected List<SignAgreementInfo> defaultSignAgreementInfos;
    protected TextView tvOrderDiscount;
    protected TextView tvTopGuideTip;
    private EditText etMobile;
    private LinearLayout llInputs;
    private final InputLayout inputLayout = new InputLayout();

    /**
     * The card form's inputs by index.
     */
    public static class InputLayout {
        /**
         * Keyed by the fixed index numbers; an index that was never added gives null.
         */
        private final android.util.SparseArray<EditText> items = new android.util.SparseArray<>();

        public String getContent(int index) {
            EditText item = items.get(index);
            // An absent input reads as "", so callers cannot tell a missing field from an empty
            // one. Spaces at the ends are trimmed.
            return item == null ? "" : item.getText().toString().trim();
        }

        public EditText getItem(int index) {
            return items.get(index);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's own layout params are not applied; the
        // returned view is the wrapper, not this root.
        View root = inflater.inflate(R.layout.epaysdk_frag_addcard_second, null);
        tvTopGuideTip = root.findViewById(R.id.tv_addcard_top_guide);
        tvOrderDiscount = root.findViewById(R.id.tv_addcard_discount);
        etMobile = root.findViewById(R.id.et_addcard_mobile);
        llInputs = root.findViewById(R.id.ll_addcard_inputs);
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    protected void initView() {
        // getView is null until onCreateView has returned, so this must run after the view exists.
        View root = getView();
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        titleBar.setTitle("填写银行卡信息");
        titleBar.setBackShow(false);
        // Close finishes the whole activity, not just this step, and back is hidden, so close is
        // the only way out through the bar.
        titleBar.setCloseListener(v -> getActivity().finish());
        root.findViewById(R.id.btn_addcard_next).setOnClickListener(v -> doneClick());
    }

    private void addItem(int index, String hint, int inputType) {
        EditText item = new EditText(getContext());
        item.setHint(hint);
        item.setInputType(inputType);
        llInputs.addView(item);
        // A second put at the same index replaces the map entry, but the earlier view stays in the
        // layout. That is why the builder clears both first.
        inputLayout.items.put(index, item);
    }

    /**
     * Builds the card's inputs: the card number unless given, name and id number, and for a credit
     * card the CVV2 and expiry when the bank asks them.
     */
    public void initBankInputItemView(boolean isCredit) {
        // Called before the view exists, it does nothing.
        if (llInputs == null) {
            return;
        }
        // Clearing both the views and the map lets a repeated call, for example after the card
        // turns out to be credit, leave no stale inputs.
        llInputs.removeAllViews();
        inputLayout.items.clear();
        // The card-number input is added only when the arguments lack a non-empty
        // "addcard_card_number".
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("addcard_card_number"))) {
            addItem(1, "银行卡号", InputType.TYPE_CLASS_NUMBER);
        }
        // Inputs are shown in the order number, name, id, CVV2 and expiry, which is not the order
        // of their indexes.
        addItem(4, "持卡人姓名", InputType.TYPE_CLASS_TEXT);
        addItem(2, "身份证号", InputType.TYPE_CLASS_TEXT);
        if (isCredit && isNeedCvv2) {
            addItem(5, "卡背面后三位", InputType.TYPE_CLASS_NUMBER);
        }
        if (isCredit && showPeriod) {
            addItem(6, "有效期(MMYY)", InputType.TYPE_CLASS_NUMBER);
            // Every keystroke in the expiry passes its whole text to updateCreditExpire, which
            // does nothing here.
            inputLayout.getItem(6).addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateCreditExpire(s.toString());
                }
            });
        }
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public String getMobilePhone() {
        // Returns "" before the view is built.
        return etMobile == null ? "" : etMobile.getText().toString().trim();
    }

    public void showPrefillMobile(String phone) {
        if (etMobile != null) {
            etMobile.setText(phone);
        }
    }

    public void showPrefillMobilePhone(String phone) {
        showPrefillMobile(phone);
    }

    /**
     * True (with a hint) when the phone is no phone number: 11 digits, or a masked prefill.
     */
    protected boolean checkPhoneInvalid() {
        String phone = getMobilePhone();
        // matches needs the whole string to fit. A valid phone is 11 digits starting with 1, such
        // as 13812345678, or a masked prefill such as 138****5678. Inner spaces, as in "138 1234
        // 5678", fail.
        if (phone.matches("1\\d{10}") || phone.matches("1\\d{2}\\*{4}\\d{4}")) {
            return false;
        }
        // true means the phone is invalid; the toast is shown as a side effect.
        ToastUtil.show(getActivity(), "请输入正确的手机号");
        return true;
    }

    protected void doneClick() {
        // This base part only hides the keyboard and logs the tap; submitting is left to
        // overrides.
        LogicUtil.hideSoftInput(getActivity());
        trackData("cardInfoInput", "nextButton", "click", null);
    }

    protected void updateCreditExpire(String setExpire) {
    }

    public void showDiscount(GetDeductionByBankMsg response) {
        // Does nothing for a null answer or before the view exists. Once shown, the discount is
        // never hidden again here.
        if (tvOrderDiscount != null && response != null) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(response.couponDesc);
        }
    }

    public void trackData(String actionType, String actionTo, String actionResult, Map<String, String> extraMap) {
        // The event group is fixed to card binding at the card-information step; the other values
        // are passed through as given.
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", actionType, actionTo, actionResult, extraMap);
    }
}
