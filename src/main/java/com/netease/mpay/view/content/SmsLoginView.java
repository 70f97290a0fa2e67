/*
 * Fills the SMS re-login layout and wires it to a Callback. show writes the masked mobile into the
 * tips and builds a CodeInputView whose sends go to onSendSms and whose countdown ticks feed
 * straight back into that same input's button. It then binds the login, other-ways,
 * switch-account, cancel and logout buttons to the matching callback methods.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.CaptchaInputView;
import com.netease.mpay.view.subview.CodeInputView;

/**
 * The SMS re-login dialog's content: the mobile the code goes to, the code input and its send
 * button, and the other ways out: another login, switch account, cancel, log out.
 */
public class SmsLoginView {

    public interface Callback {
        void onLoginClick();

        void onSwitchAccount();

        void onCancel();

        void onLogout();

        void onSendSms(CaptchaInputView.SendCallback sendCallback);

        void onCaptchaSubmit(String sms);
    }

    private final Activity activity;
    private final String maskMobile;
    private final Callback callback;

    public SmsLoginView(Activity activity, String maskMobile, Callback callback) {
        this.activity = activity;
        this.maskMobile = maskMobile;
        this.callback = callback;
    }

    public void show() {
        // A null masked mobile becomes an empty string, since formatting null into the tips string
        // would print the word null.
        activity.setContentView(R.layout.netease_mpay__login_sms_relogin);
        ((TextView) activity.findViewById(R.id.netease_mpay__login_tips))
                .setText(activity.getString(R.string.netease_mpay__sms_relogin_tips, maskMobile == null ? "" : maskMobile));
        // A one-element array lets the anonymous Ticker reach the CodeInputView that is still
        // being constructed; it is read only when a tick fires, after a successful send, by which
        // time the element is set.
        final CodeInputView[] codeInput = new CodeInputView[1];
        codeInput[0] = new CodeInputView(activity, new CodeInputView.Sender() {
            @Override
            public void send(int sendType, final CodeInputView.SendCallback sent) {
                // The send type is not passed on, so both the SMS button and, where the layout has
                // one, the voice button reach onSendSms. The result is relayed from the
                // CaptchaInputView callback to CodeInputView's, where success starts the 60-second
                // countdown and failure enables the send buttons again.
                callback.onSendSms(new CaptchaInputView.SendCallback() {
                    @Override
                    public void onSuccess() {
                        sent.onSuccess();
                    }

                    @Override
                    public void onFailure() {
                        sent.onFailure();
                    }
                });
            }
        }, new CodeInputView.Ticker() {
            @Override
            public void onTick(int secondsLeft) {
                codeInput[0].setCountdown(secondsLeft);
            }
        });
        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCaptchaSubmit(codeInput[0].getCode());
            }
        });
        activity.findViewById(R.id.netease_mpay__login_other_ways).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onLoginClick();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSwitchAccount();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onLogout();
            }
        });
    }
}
