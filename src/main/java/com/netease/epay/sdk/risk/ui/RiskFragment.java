/*
 * Base of the risk challenge screens (password, short password, SMS, fingerprint): a mock-dialog
 * page with a title bar whose close aborts the challenge. A screen hands its input to
 * handleInputCompleted; abortRisk ends the "risk" controller as the payer's abort.
 */
package com.netease.epay.sdk.risk.ui;

import android.view.View;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

public class RiskFragment extends SdkFragment implements IPayDialogFragment {

    protected void initTitleBar(View root, String title) {
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        if (titleBar != null) {
            titleBar.setTitle(title);
            setupTitleBarAction(titleBar);
        }
    }

    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        titleBar.setBackShow(false);
        titleBar.setCloseShow(true);
        titleBar.setCloseListener(v -> abortRisk());
    }

    protected void abortRisk() {
        BaseController controller = (BaseController) ControllerRouter.getController("risk");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    /**
     * The screen's input (a password digest, a code, a fingerprint token) is complete. True when
     * it was taken.
     */
    public boolean handleInputCompleted(String input) {
        return false;
    }
}
