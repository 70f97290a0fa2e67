/*
 * Presenter behind PayAddCard2Fragment that turns the argument bundle and the typed input into
 * what BaseAddCardPresenter needs to submit a card. Its constructor copies the card number, bank
 * id, name, phone, prefill object and gate info out of the fragment's arguments. The overridden
 * getters prefer values that were passed in or stored globally, and fall back to the host's input
 * layout fields. The fragment calls initView, doneClick and getPrefillMobilePhone, and the prefill
 * either reuses the currently selected card or asks get_prefill_mobile_phone.htm.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Map;

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<PayAddCard2Fragment> {
    /**
     * Null when the caller passed no gate info, which makes the fragment request it.
     */
    private BankPayGateInfo bankPayGateInfo;
    /**
     * A phone from the arguments; when set, it overrides whatever the user types.
     */
    private String mobilePhone;

    public PayAddCardSecondPresenter(PayAddCard2Fragment contractView) {
        super();
        this.host = contractView;
        // Assumes the host is attached to an SdkActivity; it is built in the fragment's onCreate.
        this.actv = (SdkActivity) host.getActivity();
        Bundle bundle = contractView.getArguments();
        if (bundle != null) {
            isCreditCard = bundle.getBoolean("addcard_is_credit", false);
            cardNum = bundle.getString("addcard_card_number");
            bankId = bundle.getString("addcard_bank_id");
            accountName = bundle.getString("addcard_account_name");
            mobilePhone = bundle.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) bundle.getSerializable("addcard_prefill_mobile_phone");

            bankPayGateInfo = (BankPayGateInfo) bundle.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    @Override
    protected String getCardAccountName() {
        // Priority: global BaseData.userName, then the name argument, then the name field at index
        // 4.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        }

        // 4: 姓名输入项
        return !TextUtils.isEmpty(accountName) ? accountName : host.getInputLayout().getContent(4);
    }

    @Override
    protected String getCertNo() {
        // 2: 身份证输入项
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getMobilePhone() {
        // For example, an argument phone of any non-empty value wins; with none, the host's typed
        // phone is used.
        return !TextUtils.isEmpty(mobilePhone) ? mobilePhone : host.getMobilePhone();
    }

    @Override
    protected String getCVV2() {
        // 5: 安全码输入项
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected void trackData(Map<String, String> moreExtra) {
        host.trackData("cardInfoInput", "nextButton", "callResult", moreExtra);
    }

    public void doneClick() {
        // Without a bank id the support check cannot be made, so the tap is reported and ignored.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P", "PayAddCardSecondPresenter bankId为空");
            return;
        }

        this.requestSupportBindPay(bankId);
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    public void updateCreditExpire(String setExpire) {
        this.creditExpire = setExpire;
    }

    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    public void getPrefillMobilePhone() {
        // When re-signing a card pay with a prefill object present, the phone comes from the
        // selected card and no server call is made.
        if (actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay() && prefillMobilePhone != null) {
            Card card = null;
            // The card is either the direct pay choice or the card inside a balance or
            // wallet-balance combined payment.
            if (PayData.nowPayChooser instanceof Card) {
                card = (Card) PayData.nowPayChooser;
            } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
                card = PayData.getCombineCardInfo();
            }
            // If no card is found, nothing is prefilled and no request is sent either.
            if (card == null) {
                return;
            }

            prefillMobilePhone.mobilePhone = card.getMobilePhone();
            // Marks the prefill as a quick-pay one and carries the card's quick pay id along with
            // its phone.
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = card.getBankQuickPayId();
            host.showPrefillMobilePhone(card.getMobilePhone());
            return;
        }

        HttpClient.startRequest("get_prefill_mobile_phone.htm", new JsonBuilder().build(), false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone response) {
                // The response may arrive after the fragment is hidden or gone, so no views are
                // touched then.
                if (host == null || !host.isVisible()) {
                    return;
                }

                // Replaced even when mobilePhone is empty, so later steps see the server's object.
                prefillMobilePhone = response;

                if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                    host.showPrefillMobile(prefillMobilePhone.mobilePhone);
                }
            }
        }, false);
    }
}
