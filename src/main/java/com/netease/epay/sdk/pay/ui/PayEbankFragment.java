/*
 * Confirm screen of an online bank chosen in the pay chooser. Paying opens the bank's page through
 * the "h5onlinebank" controller; its success ends the pay.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Shares the pay button flow of PayFragment; this subclass routes the chosen online bank to its
 * web page.
 */
public class PayEbankFragment extends PayFragment implements IPayDialogFragment {

    public static PayEbankFragment getInstance() {
        return new PayEbankFragment();
    }

    @Override
    void pay() {
        super.pay();
        // A chooser that is not an online bank returns here, after the base pay step, without
        // opening any page.
        if (!(PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank)) {
            return;
        }
        // The bank page is chosen only by the bankId added next.
        JSONObject json = ControllerJsonBuilder.getH5OnLineBankJson(null, null);
        LogicUtil.jsonPut(json, "bankId", ((HomeData.EbankInfo.Ebank) PayData.nowPayChooser).bankId);
        ControllerRouter.route("h5onlinebank", getActivity(), json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // payResponse gets the outcome in both cases, so the screen leaves its paying
                // state whether the bank page succeeded or not.
                payResponse(result.isSuccess);
                PayController controller = (PayController) ControllerRouter.getController("pay");
                // Only a success is passed on, with the bank page's code and message, and it ends
                // the pay; a failure leaves the cashier open to choose again.
                if (result.isSuccess && controller != null) {
                    controller.deal(new BaseEvent(result.code, result.msg, getActivity()));
                }
            }
        });
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        // The screen shares the epaysdk_frag_ebank layout with the face, fingerprint and no-verify
        // screens; method tells them apart.
        method = Method.PayEbank;
        initView(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
