/*
 * Hosts the SMS-code step of adding a card and hands nearly all of its logic to a presenter picked
 * by the biz mode in the arguments. Mode 1 selects AddCardPay3SmsPresenter and mode 2 selects
 * OnlyAddCard3SmsPresenter; any other value reports an error and finishes the activity. The
 * presenter loads its extra data from the saved state after recreation, or from the arguments
 * otherwise, and writes it back in onSaveInstanceState. View setup, the phone number and the done
 * action go through the presenter, while trackData adds common fields to every codeInput event.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

import java.util.HashMap;
import java.util.Map;

public class PayAddCard3Fragment extends AddCard3Fragment {
    /**
     * Stays null when the biz mode is unknown, which is why most callers check it.
     */
    private AddCard3SmsBasePresenter presenter = null;


    public static PayAddCard3Fragment newInstance(int bizMode, String bankId, String phone,
                                                  String quickPayId, String ticket, String chargeId, AddCardInfoPay.Amount payOrderAmount,
                                                  String reSendJson, String paySchemaId) {
        Bundle args = new Bundle();
        args.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_phone", phone);
        args.putString("reSendSmsJsonString", reSendJson);
        args.putString("addcard_quickPayId", quickPayId);
        args.putString("addcard_sms_attach", ticket);
        args.putString("addcard_chargeId", chargeId);
        args.putString("paySchemaId", paySchemaId);

        // The amount is a Parcelable, so it goes in with putParcelable rather than putString.
        args.putParcelable("pay_order_amount", payOrderAmount);

        PayAddCard3Fragment fragment = new PayAddCard3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields 0, which falls into the error branch.
        int bizMode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (bizMode) {
            case 1:
                presenter = new AddCardPay3SmsPresenter(this);
                break;
            case 2:
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            default:
                ExceptionUtil.uploadSentry("EP1925_P", "PayAddCard3Fragment mode is error");
                ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
                // Returning here leaves presenter null, so later lifecycle calls have to cope with
                // that.
                getActivity().finish();
                return;
        }
        // After recreation the saved bundle holds what saveExData wrote; on first creation the
        // arguments supply the data.
        Bundle savedData = savedInstanceState == null ? getArguments() : savedInstanceState;
        presenter.getExDatasBeforeView(savedData);

        // Logs the enter event; by this point the presenter exists, so quickPayId is included.
        trackData(null, null, "enter");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null && outState != null) {
            presenter.saveExData(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached for an unknown mode while the activity is finishing, so view setup is skipped.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP1926_P", "PayAddCard3Fragment presenter is null");
            return;
        }

        presenter.initViews();
    }

    @Override
    protected String getPhone() {
        // Relies on onCreate having set the presenter.
        return presenter.getPhone();
    }

    @Override
    protected void clickDone(String smsCode) {
        if (presenter != null) {
            presenter.clickDone(smsCode);
        } else {
            ExceptionUtil.uploadSentry("EP1927_P", "PayAddCard3Fragment presenter is null");
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
        }
    }

    @Override
    public void trackData(String actionType, String actionTo, String actionResult, Map<String, String> extraMap) {
        // Callers may pass null; a map they do pass in is changed in place.
        if (extraMap == null) {
            extraMap = new HashMap<>();
        }
        if (presenter != null) {
            extraMap.put("quickPayId", presenter.quickPayId);
        }
        // Every event carries the order id, the real-name flag and the bind-card biz type.
        extraMap.put("bizNo", BaseData.getBus().orderId);
        extraMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        extraMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", actionType, actionTo, actionResult, extraMap);
    }

}
