/*
 * Runs the passport login form over fields it finds in the activity's current layout. A mode flag
 * toggles between the password field and the SMS group. In SMS mode, a send first validates the
 * account, asks the listener for the related mobile, remembers it, then asks for the code to be
 * sent. Login validates the account again and calls startLogin with either the password or the
 * remembered mobile's number plus the typed code, passing a callback that clears both secret
 * fields on failure.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.content.LoginContentView;

/**
 * The passport login form: account and password, or account and the SMS code sent to its bound
 * mobile. The mobile is looked up first; the SMS login hands the mobile's number in the password's
 * place.
 */
public class UrsLoginView {

    /** Given the one mobile to send the code to. */
    public interface RelatedMobileSelector {
        void onMobileSelected(EmailRelatedMobile mobile, String account);
    }

    /** Told the code was sent. */
    public interface SmsCodeCallback {
        void onSuccess();
    }

    /** Told the login failed: the secret typed is cleared. */
    public interface LoginFailureCallback {
        void onFailure();
    }

    private final LoginContentView.LoginContentListener listener;
    private final EditText account;
    private final EditText password;
    private final EditText captcha;
    private final View smsGroup;
    private final Button sendCode;
    private final TextView switchMode;
    /**
     * False at start, so the form begins in password mode.
     */
    private boolean smsMode;
    /**
     * The mobile chosen by the last lookup; null until one is selected and reset on every mode
     * switch.
     */
    private EmailRelatedMobile mobile;

    public UrsLoginView(Activity activity, String accountHint, LoginContentView.LoginContentListener listener) {
        this.listener = listener;
        account = activity.findViewById(R.id.netease_mpay__login_account);
        password = activity.findViewById(R.id.netease_mpay__login_password);
        captcha = activity.findViewById(R.id.netease_mpay__login_captcha);
        smsGroup = activity.findViewById(R.id.netease_mpay__login_sms_group);
        sendCode = activity.findViewById(R.id.netease_mpay__login_send_code);
        switchMode = activity.findViewById(R.id.netease_mpay__login_switch_mode);
        account.setHint(accountHint);

        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmsMode(!smsMode);
            }
        });
        activity.findViewById(R.id.netease_mpay__login_other_ways).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrsLoginView.this.listener.onSwitchLoginMode();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrsLoginView.this.listener.onReturnToStart();
            }
        });
    }

    /**
     * Clearing the mobile means that after a mode switch, an SMS login needs a new send before it
     * can go through.
     */
    private void setSmsMode(boolean sms) {
        smsMode = sms;
        mobile = null;
        smsGroup.setVisibility(sms ? View.VISIBLE : View.GONE);
        password.setVisibility(sms ? View.GONE : View.VISIBLE);
        switchMode.setText(sms ? R.string.netease_mpay__login_switch_password : R.string.netease_mpay__login_switch_sms);
    }

    /**
     * The account typed, or null after telling the user what is wrong with it.
     */
    private String checkedAccount() {
        // The account is trimmed, then must be non-empty and contain an @: "  a@b  " passes as
        // "a@b", "abc" gets the format error, and an empty field gets the input hint.
        String name = account.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            listener.showUrsInputHint();
            return null;
        }
        if (!name.contains("@")) {
            listener.showFormatError();
            return null;
        }
        return name;
    }

    private void sendCode() {
        String name = checkedAccount();
        if (name == null) {
            return;
        }
        // The listener chooses the mobile. It is stored as soon as it is selected, before the
        // send's result is known, and the code field's hint shows its mask only once the send
        // succeeds.
        listener.queryRelatedMobiles(name, new RelatedMobileSelector() {
            @Override
            public void onMobileSelected(EmailRelatedMobile selected, String forAccount) {
                mobile = selected;
                listener.sendSmsCode(selected, forAccount, new SmsCodeCallback() {
                    @Override
                    public void onSuccess() {
                        captcha.setHint(selected.mask);
                    }
                });
            }
        });
    }

    private void login() {
        String name = checkedAccount();
        if (name == null) {
            return;
        }
        // Either kind of login clears both the password and the code field on failure.
        LoginFailureCallback failure = new LoginFailureCallback() {
            @Override
            public void onFailure() {
                password.setText("");
                captcha.setText("");
            }
        };
        if (!smsMode) {
            // The password is taken untrimmed, unlike the account and the code, and is sent with a
            // null captcha response.
            String secret = password.getText().toString();
            if (TextUtils.isEmpty(secret)) {
                listener.showToast(password.getContext().getString(R.string.netease_mpay__login_input_password));
                return;
            }
            listener.startLogin(name, secret, null, failure);
            return;
        }
        String code = captcha.getText().toString().trim();
        // Both a selected mobile and a non-empty code are needed; missing either shows the same
        // code prompt.
        if (mobile == null || TextUtils.isEmpty(code)) {
            listener.showToast(captcha.getContext().getString(R.string.netease_mpay__login_input_captcha));
            return;
        }
        listener.startLogin(name, mobile.mobileNumber, code, failure);
    }
}
