/*
 * Shown when password-free pay fails and the server recommends another way: the guide's title and
 * the recommended methods. Continue tries again the recommended way (the controller keeps the
 * guide, so the request carries it); cancel ends the business as the payer's abort.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

public class PasswdFreePayFailedGuideDialogFragment extends SdkFragment {
    /**
     * Set only by getInstance; the title and message code check it for null before reading it.
     */
    private ResponseResultData.PayFailGuideInfo guideInfo;

    public static PasswdFreePayFailedGuideDialogFragment getInstance(ResponseResultData.PayFailGuideInfo guideInfo) {
        PasswdFreePayFailedGuideDialogFragment fragment = new PasswdFreePayFailedGuideDialogFragment();
        fragment.guideInfo = guideInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and an outside tap do not dismiss the dialog, so it closes only through its two
        // buttons.
        setCancelable(false);
        View root = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
        ((TextView) root.findViewById(R.id.tv_title)).setText(guideInfo == null || TextUtils.isEmpty(guideInfo.title) ? getString(R.string.epaysdk_passwd_free_pay_fail) : guideInfo.title);
        // Each recommended method becomes one line: its desc, or payMethod when desc is empty,
        // then the amount if given. For example, desc "Balance" with payAmount "10.00" gives
        // "Balance  ¥10.00", and trim drops the last newline.
        StringBuilder methods = new StringBuilder();
        if (guideInfo != null) {
            // getRecommendPayMethod turns a null list into an empty one, so no null check is
            // needed here.
            for (ResponseResultData.RecommendPayMethod method : guideInfo.getRecommendPayMethod()) {
                methods.append(TextUtils.isEmpty(method.desc) ? method.payMethod : method.desc);
                if (!TextUtils.isEmpty(method.payAmount)) {
                    methods.append("  ¥").append(method.payAmount);
                }
                methods.append('\n');
            }
        }
        ((TextView) root.findViewById(R.id.tv_msg)).setText(methods.toString().trim());
        Button left = root.findViewById(R.id.btn_left);
        left.setText(R.string.epaysdk_passwd_free_pay_cancel);
        left.setOnClickListener(v -> {
            // Both buttons dismiss first, so the dialog is gone before the business ends or the
            // pay is tried again.
            dismissAllowingStateLoss();
            // With no passwdFreePay business running, either tap only closes the dialog.
            PasswdFreePayController controller = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
            if (controller != null) {
                // The abort code goes to the controller together with the host activity.
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        });
        Button right = root.findViewById(R.id.btn_right);
        right.setText(R.string.epaysdk_passwd_free_pay_continue);
        right.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            PasswdFreePayController controller = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
            if (controller != null) {
                // The guide is stored before execute so the retry runs with it; a null guideInfo
                // is stored as null.
                controller.payFailGuideInfo = guideInfo;
                // The retry needs the host to be an SdkActivity and runs a new action against the
                // same controller.
                new PasswdFreePayAction((SdkActivity) getActivity(), controller).execute();
            }
        });
        return root;
    }
}
