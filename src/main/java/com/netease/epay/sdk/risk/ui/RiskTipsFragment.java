/*
 * Shows a risk notice dialog with two buttons and reports the user's choice to the controller
 * registered under "risk". A risk token and notice text come in through getInstance as arguments,
 * are read back in onCreate, and the text is shown when the view is built. The left button aborts.
 * The right button either reports success directly (when the controller came from base verify) or
 * wraps the token into a challenge JSON for onVerifyRisk.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskTipsFragment extends RiskFragment implements View.OnClickListener {
    private static final String KEY_RISK_TOKEN = "riskToken";
    private static final String KEY_RISK_NOTICE_MSG = "riskNoticeMsg";
    private String riskToken;
    private String riskNoticeMsg;

    /**
     * Use this factory rather than the constructor, because onCreate only restores the token and
     * message from the argument bundle set here.
     */
    public static RiskTipsFragment getInstance(String riskToken, String riskNoticeMsg) {
        RiskTipsFragment fragment = new RiskTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RISK_TOKEN, riskToken);
        bundle.putString(KEY_RISK_NOTICE_MSG, riskNoticeMsg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The controller may be absent, so both branches null-check it before dealing an event.
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (v.getId() == R.id.btn_left) {
            // Dismissing before dealing ensures the dialog is gone whatever the controller does
            // with the abort event.
            dismissAllowingStateLoss();
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }
        } else {
            // In the base-verify flow no further verification is done; the dialog closes and a
            // "000000" event is passed with no payload.
            if (controller != null && controller.fromBaseVerify) {
                dismissAllowingStateLoss();
                controller.deal(new BaseEvent("000000", null));
            } else {
                try {
                    // Builds {"challengeInfo":{"riskNotice":riskToken}}. putOpt skips a null
                    // value, so a null token yields {"challengeInfo":{}}. The fragment is not
                    // dismissed on this path.
                    JSONObject riskStrInfo = new JSONObject();
                    JSONObject challengeInfo = new JSONObject();
                    challengeInfo.putOpt("riskNotice", riskToken);
                    riskStrInfo.put("challengeInfo", challengeInfo);
                    onVerifyRisk(riskStrInfo);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0303");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            riskToken = bundle.getString(KEY_RISK_TOKEN);
            riskNoticeMsg = bundle.getString(KEY_RISK_NOTICE_MSG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the XML root are ignored, so
        // onStart sets the dialog size instead.
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);
        TextView tvMsg = (TextView) root.findViewById(R.id.tv_msg);
        tvMsg.setText(riskNoticeMsg);
        Button btnLeft = (Button) root.findViewById(R.id.btn_left);
        Button btnRight = (Button) root.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the dialog width at 300dp converted to pixels, with wrap-content height.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
