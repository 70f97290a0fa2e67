/*
 * The pay result page: success or failure with the paid order and amount (PayData.payingResp).
 * Its button ends the business of the controller key it was made for with the result's code.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class PayResultFragment extends SdkFragment {

    /**
     * The outcome and controller key go in the arguments, so they survive when the fragment is
     * recreated.
     */
    public static PayResultFragment getInstance(boolean isSuccess, String controllerKey) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putString("controllerKey", controllerKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean isSuccess = getArguments().getBoolean("isSuccess");
        final String controllerKey = getArguments().getString("controllerKey");
        // Back and outside taps are ignored, so only the button closes the page and reports the
        // result.
        setCancelable(false);
        View root = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        TextView title = root.findViewById(R.id.tv_title);
        title.setText(isSuccess ? "支付成功" : "支付失败");
        TextView msg = root.findViewById(R.id.tv_msg);
        // With no payingResp the message is empty. For example, order A1 paying 9.90 shows 订单 A1
        // ¥9.90.
        msg.setText(PayData.payingResp == null ? "" : "订单 " + PayData.payingResp.orderId + "  ¥" + PayData.payingResp.payAmount);
        Button done = root.findViewById(R.id.btn_confirm);
        done.setText("完成");
        done.setOnClickListener(v -> {
            // The page is dismissed before the controller is told. State loss is allowed because
            // the click may come after the activity saved its state.
            dismissAllowingStateLoss();
            // The controller is looked up by key at click time. If it is gone, no result is
            // reported.
            BaseController controller = (BaseController) ControllerRouter.getController(controllerKey);
            if (controller != null) {
                // Success reports code 000000 and failure reports FC2206, each with its message
                // and the current activity.
                controller.deal(new BaseEvent(isSuccess ? "000000" : "FC2206", isSuccess ? "支付成功" : "支付失败", getActivity()));
            }
        });
        return root;
    }
}
