/*
 * Builds the account login screen, which holds a password group and an SMS-code group in one
 * layout, and forwards every button to the Listener. show sets the layout and fills the
 * masked-mobile tip when one is present. It then creates the CodeInputView, whose send requests go
 * to listener.sendCaptcha and whose ticks update its countdown, hides the voice button and wires
 * the buttons. Finally it either asks the listener to force SMS login or shows the password group.
 * The later methods switch groups or reset the inputs, and need show to have run first.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.view.subview.CodeInputView;

/**
 * The account login page's content: the account's password, or the code sent by SMS to its
 * mobile (the captcha). A step that needs the code starts in SMS mode.
 */
public class AccountLoginView {

    public interface Listener {
        void onBack();

        void onCaptchaInput(String input);

        void showToast(String msg);

        void onPasswordInput(String password);

        void onCancel();

        void showCaptchaView();

        void onSwitchToSmsLogin();

        void sendCaptcha(CodeInputView.SendCallback callback);

        void onForceSmsLogin();
    }

    private final Activity activity;
    private final AccountLoginParams.VerifyConfig verifyConfig;
    private final Listener listener;
    private final BaseLoginActivity.ViewState viewState;
    private CodeInputView codeInput;
    private EditText password;

    public AccountLoginView(Activity activity, AccountLoginParams.VerifyConfig verifyConfig, Listener listener, BaseLoginActivity.ViewState viewState) {
        this.activity = activity;
        this.verifyConfig = verifyConfig;
        this.listener = listener;
        this.viewState = viewState;
    }

    public void show() {
        activity.setContentView(R.layout.netease_mpay__login_verify_code);
        password = activity.findViewById(R.id.netease_mpay__login_password);
        // The tip keeps its layout text unless a masked mobile is configured.
        if (verifyConfig != null && verifyConfig.maskMobile != null) {
            ((TextView) activity.findViewById(R.id.netease_mpay__login_tips))
                    .setText(activity.getString(R.string.netease_mpay__code_sent_to, verifyConfig.maskMobile));
        }
        codeInput = new CodeInputView(activity, new CodeInputView.Sender() {
            @Override
            public void send(int sendType, CodeInputView.SendCallback callback) {
                listener.sendCaptcha(callback);
            }
        }, new CodeInputView.Ticker() {
            @Override
            public void onTick(int secondsLeft) {
                codeInput.setCountdown(secondsLeft);
            }
        });
        // The voice-send button is always hidden on this page.
        activity.findViewById(R.id.netease_mpay__login_send_voice).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read at click time and passed as plain text. An empty field
                // passes an empty string.
                listener.onPasswordInput(password.getText().toString());
            }
        });
        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCaptchaInput(codeInput.getCode());
            }
        });
        activity.findViewById(R.id.netease_mpay__login_switch_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwitchToSmsLogin();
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
        // With SMS enforced, no group is switched here, and which one appears is left to the
        // listener's onForceSmsLogin. A null config or a disabled one starts on the password
        // group.
        if (verifyConfig != null && verifyConfig.enabled) {
            listener.onForceSmsLogin();
        } else {
            showPasswordLogin();
        }
    }

    /**
     * The two groups are toggled together, so only one of them is visible.
     */
    public void showPasswordLogin() {
        activity.findViewById(R.id.netease_mpay__login_password_group).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.netease_mpay__login_sms_group).setVisibility(View.GONE);
    }

    public void showSmsLogin() {
        activity.findViewById(R.id.netease_mpay__login_password_group).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_sms_group).setVisibility(View.VISIBLE);
    }

    /**
     * The captcha is the code sent by SMS: its input is shown.
     */
    public void showCaptcha() {
        // Same effect as showSmsLogin: only the visibility of the two groups changes.
        showSmsLogin();
    }

    /**
     * After a login attempt: the secrets typed are cleared for the next one.
     */
    public void resetLoginState() {
        // Only the password is cleared. The code input is not cleared here but is told to show its
        // error state.
        password.setText("");
        codeInput.showError();
    }
}
