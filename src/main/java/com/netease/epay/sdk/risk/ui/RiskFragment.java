/*
 * Base of the risk challenge screens (password, short password, SMS, fingerprint): a mock-dialog
 * page with a title bar whose close aborts the challenge. A screen hands its input to
 * handleInputCompleted; abortRisk ends the "risk" controller as the payer's abort. Shown by the
 * "risk" controller, a screen's input is the answer to its challenge (getChallengeType names it):
 * onVerifyRisk submits it, and the server's success ends the challenge with "000000".
 */
package com.netease.epay.sdk.risk.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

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
        String challengeType = getChallengeType();
        if (challengeType == null) {
            return false;
        }
        JSONObject challengeInfo = new JSONObject();
        LogicUtil.jsonPut(challengeInfo, challengeType, input);
        JSONObject riskStrInfo = new JSONObject();
        LogicUtil.jsonPut(riskStrInfo, "challengeInfo", challengeInfo);
        onVerifyRisk(riskStrInfo);
        return true;
    }

    /**
     * The challenge this screen answers, as the submit names it; null when it answers none.
     */
    protected String getChallengeType() {
        return null;
    }

    /**
     * Submits the answer to the risk controller's challenge with the request it interrupted; the
     * server's success ends the challenge with "000000", a failure is told and the screen stays.
     */
    protected void onVerifyRisk(JSONObject riskStrInfo) {
        final RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller == null) {
            return;
        }
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPutAll(body, riskStrInfo);
        if (controller.interceptedParams != null) {
            LogicUtil.jsonPut(body, "interceptedParams", controller.interceptedParams);
        }
        if (controller.shouldUseSecurityVerifySubmit()) {
            LogicUtil.jsonPutAll(body, controller.getSecuritySubmitExtraParams());
        }
        HttpClient.startRequest(controller.getSubmitResultUrl(), body, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                controller.deal(new BaseEvent("000000", null, activity));
            }
        });
    }
}
