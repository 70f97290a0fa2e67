/*
 * Pays the current order without a password, reusing the ebank layout with the pay button
 * relabelled. On pay it logs a "freeVerify" tracking event, runs the parent pay step, turns on
 * showing the pay result in the app config, and routes a "passwdFreePay" request built from the
 * bus order id. A result with code FC0000 is left alone. Any other result is wrapped in a
 * BaseEvent carrying the result's extra params and passed to the "pay" controller. If that
 * controller is null, an error report is uploaded and the SDK exits through the failure callback.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.biz.ClickFreePayTrackEventBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class PayPasswdFreeFragment extends PayFragment implements IPayDialogFragment {
    public PayPasswdFreeFragment() {
    }

    public static PayPasswdFreeFragment getInstance() {
        return new PayPasswdFreeFragment();
    }

    @Override
    void pay() {
        new ClickFreePayTrackEventBiz().execute(getActivity(), "freeVerify");
        super.pay();
        // 设置显示支付结果
        EpayHelper.initAppConfig(new AppConfig.Builder().showPayResult(true).build());
        // The controller is looked up before routing and captured by the callback, so later
        // results go to this same instance. The cast throws if the registered "pay" controller is
        // not a BaseController.
        BaseController controller = (BaseController) ControllerRouter.getController("pay");
        JSONObject controllerJson = ControllerJsonBuilder.getPasswdFreePayJson(BaseData.getBus().orderId);
        ControllerRouter.route("passwdFreePay", getActivity(), controllerJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only codes other than FC0000 reach the controller, and each one takes the error
                // message from result.msg.
                if ("FC0000".equals(result.code)) {
                    // 成功时此处不做处理
                } else {
                    BaseEvent event = new BaseEvent(result.code, result.msg, getActivity());
                    event.obj = result.otherParams;
                    if (controller != null) {
                        controller.deal(event);
                    } else {
                        // Without a controller there is nothing to handle the failure, so the flow
                        // is ended with FC1002 instead of leaving the user on this screen.
                        ExceptionUtil.uploadSentry("EP1978", "PayController is null");
                        ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
                    }
                }
            }
        });
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 7;
        initView(view);
        // btnPay is null-checked before relabelling, so a layout without that button still builds.
        if (btnPay != null) {
            btnPay.setText("免密支付");
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
