/*
 * The host of a risk challenge: a dialog-style page that tells the "risk" controller it exists, so
 * that the controller shows the challenge's fragment (or starts face verification) in it. Back
 * ends the challenge as the payer's abort.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;

public class RiskActivity extends FragmentDialogActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller == null) {
            finish();
            return;
        }
        controller.onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
