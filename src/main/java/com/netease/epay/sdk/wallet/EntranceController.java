/*
 * Base of the account businesses that ask the user something (a pay password, an SMS code, a
 * number): start opens the transparent CommonEntranceActivity for the controller's key, whose
 * Action hands the page to onEntrance. The steps are the risk pages (password grid, long
 * password, SMS code, input field) shown in that page; each tells onInput what the user typed, and
 * its close ends the business as the user's abort. deal closes the page and ends the business.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONObject;

public abstract class EntranceController extends BaseController {
    private final String ctrlKey;
    /** The entrance page, once open. */
    protected SdkActivity act;

    protected EntranceController(String ctrlKey, JSONObject params, ControllerCallback callback) {
        super(params, callback);
        this.ctrlKey = ctrlKey;
    }

    @Override
    public void start(Context context) {
        CommonEntranceActivity.start(context, ctrlKey, Action.class.getName(), params.optString("uuid", null));
    }

    /** The page is open: the first step. */
    protected abstract void onEntrance();

    /** What the user typed at a step: a password digest, an SMS code or the text of a field. */
    protected abstract void onInput(int step, String input);

    /** The SMS step asks for a code. */
    protected void sendSms(SmsStep page) {
    }

    /**
     * Asks the server for an SMS code (send_account_sms.htm with the body's scene); the page shows
     * where it went, or lets the user ask again at once after a failure.
     */
    protected void requestSms(final SmsStep page, JSONObject body) {
        HttpClient.startRequest("send_account_sms.htm", body, false, act, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject answer) {
                page.sent(answer.optString("mobile", null));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                page.sendSmsResult(false);
            }
        });
    }

    protected void showPwd(int step, String title) {
        show(new PwdStep(), step, title, new Bundle());
    }

    protected void showLongPwd(int step, String title) {
        show(new LongPwdStep(), step, title, new Bundle());
    }

    protected void showInput(int step, String title, String hint) {
        Bundle args = new Bundle();
        args.putString("hint", hint);
        show(new InputStep(), step, title, args);
    }

    protected void showSms(int step, String mobile) {
        Bundle args = new Bundle();
        args.putString("epaysdk_sms_riskType", "sms");
        args.putString("epaysdk_sms_mobile", mobile);
        show(new SmsStep(), step, null, args);
    }

    private void show(SdkFragment page, int step, String title, Bundle args) {
        args.putString("ctrlKey", ctrlKey);
        args.putInt("step", step);
        args.putString("title", title);
        page.setArguments(args);
        LogicUtil.showFragmentInActivity(page, act);
    }

    /** Ends the business with the code, the page as its activity and obj as its object. */
    protected void finish(String code, String msg, Object obj) {
        BaseEvent event = new BaseEvent(code, msg, act);
        event.obj = obj;
        deal(event);
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(act);
        exit(event);
    }

    private static EntranceController of(Fragment page) {
        Object c = ControllerRouter.getController(page.getArguments().getString("ctrlKey"));
        return c instanceof EntranceController ? (EntranceController) c : null;
    }

    private static void input(Fragment page, String input) {
        EntranceController c = of(page);
        if (c != null) {
            c.onInput(page.getArguments().getInt("step"), input);
        }
    }

    private static void abort(Fragment page) {
        EntranceController c = of(page);
        if (c != null) {
            c.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, page.getActivity()));
        }
    }

    private static String title(Fragment page, String title) {
        String own = page.getArguments().getString("title");
        return own == null ? title : own;
    }

    /** Hands the entrance page to its controller. */
    public static class Action extends AbsPreCheckAction {
        public Action(SdkActivity act, BaseController controller) {
            super(act, controller);
        }

        @Override
        public void execute() {
            EntranceController c = (EntranceController) controller;
            c.act = act;
            c.onEntrance();
        }
    }

    /** The six-digit password grid. */
    public static class PwdStep extends RiskShortPwdFragment {
        @Override
        protected void initTitleBar(View root, String title) {
            super.initTitleBar(root, title(this, title));
        }

        @Override
        public boolean handleInputCompleted(String input) {
            input(this, input);
            return true;
        }

        @Override
        protected void abortRisk() {
            abort(this);
        }
    }

    /** The long password field. */
    public static class LongPwdStep extends RiskLongPwdFragment {
        @Override
        protected void initTitleBar(View root, String title) {
            super.initTitleBar(root, title(this, title));
        }

        @Override
        public boolean handleInputCompleted(String input) {
            input(this, input);
            return true;
        }

        @Override
        protected void abortRisk() {
            abort(this);
        }
    }

    /** A text field (the long password page's field and button, taking the text as typed). */
    public static class InputStep extends RiskLongPwdFragment {
        @Override
        protected void initTitleBar(View root, String title) {
            super.initTitleBar(root, title(this, title));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT);
            etPwd.setHint(getArguments().getString("hint"));
            view.findViewById(R.id.btn_risk_confirm).setOnClickListener(v -> {
                String text = etPwd.getText().toString().trim();
                if (!text.isEmpty()) {
                    input(this, text);
                }
            });
        }

        @Override
        protected void abortRisk() {
            abort(this);
        }
    }

    /** The SMS code: sendSms asks the controller for a code, the typed code goes to onInput. */
    public static class SmsStep extends RiskSmsFragment {
        @Override
        protected void initTitleBar(View root, String title) {
            super.initTitleBar(root, title(this, title));
        }

        @Override
        public void sendSms() {
            EntranceController c = of(this);
            if (c != null) {
                c.sendSms(this);
            }
        }

        /** The code went to the mobile the server names. */
        public void sent(String maskMobile) {
            if (getView() != null && maskMobile != null) {
                ((TextView) getView().findViewById(R.id.tv_risk_sms_mobile)).setText("验证码将发送至:" + maskMobile);
                tvSmsError.setPhone(maskMobile);
            }
        }

        @Override
        protected void verifySms(String smsCode) {
            input(this, smsCode);
        }

        @Override
        protected void abortRisk() {
            abort(this);
        }
    }
}
