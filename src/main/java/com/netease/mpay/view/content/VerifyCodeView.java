/*
 * Shows the verify-code step and keeps which kind of code was last sent. show fills the layout,
 * builds a CodeInputView whose sends record their type before going to the listener, and binds
 * submit, back and cancel. setCountdown and showCaptchaError then act on that input, so both need
 * show to have run first.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.view.subview.CodeInputView;

/**
 * The code step of a login: where the code goes, the code input with its SMS and voice sends,
 * and back and cancel.
 */
public class VerifyCodeView {

    public interface Listener {
        void onCancel();

        void onBack();

        void onCountdown(int countDown);

        void sendCode(int sendType, CodeInputView.SendCallback callback);

        void submitCode(int codeMode, String code);

        void showToast(String message);
    }

    public static class Config {
        public final String token;
        public final AccountLoginParams.VerifyConfig verifyConfig;

        public Config(String token, AccountLoginParams.VerifyConfig verifyConfig) {
            this.token = token;
            this.verifyConfig = verifyConfig;
        }
    }

    private final Activity activity;
    private final Config config;
    private final Listener listener;
    private final BaseLoginActivity.ViewState viewState;
    private CodeInputView codeInput;
    /**
     * Starts as SMS, 1, and is overwritten on every send, even one that fails; tapping voice and
     * then submitting reports 2.
     */
    private int codeMode = CodeInputView.SEND_SMS;

    public VerifyCodeView(Activity activity, Config config, Listener listener, BaseLoginActivity.ViewState viewState) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.viewState = viewState;
    }

    public void show() {
        activity.setContentView(R.layout.netease_mpay__login_verify_code);
        // The tips text is replaced only when both the verify config and its masked mobile are
        // present; otherwise the layout's own text stays.
        if (config.verifyConfig != null && config.verifyConfig.maskMobile != null) {
            ((TextView) activity.findViewById(R.id.netease_mpay__login_tips))
                    .setText(activity.getString(R.string.netease_mpay__code_sent_to, config.verifyConfig.maskMobile));
        }
        codeInput = new CodeInputView(activity, new CodeInputView.Sender() {
            @Override
            public void send(int sendType, CodeInputView.SendCallback callback) {
                codeMode = sendType;
                listener.sendCode(sendType, callback);
            }
        }, new CodeInputView.Ticker() {
            @Override
            public void onTick(int secondsLeft) {
                // Ticks go to the listener rather than the input: the send button shows the count
                // only when the listener calls setCountdown back.
                listener.onCountdown(secondsLeft);
            }
        });
        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed by getCode; an empty code is still submitted, as nothing
                // here checks it.
                listener.submitCode(codeMode, codeInput.getCode());
            }
        });
        activity.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public void setCountdown(int countDown) {
        codeInput.setCountdown(countDown);
    }

    /**
     * Empties the code field and gives it focus for the next try.
     */
    public void showCaptchaError(int codeMode) {
        codeInput.showError();
    }
}
