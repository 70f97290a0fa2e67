/*
 * Puts the passport login form on the activity: show swaps in the login layout and then builds a
 * UrsLoginView over it, handing it the account hint and the page's listener, which receives every
 * request the form makes.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.subview.UrsLoginView;

/**
 * The passport login page's content: the form of UrsLoginView in the page's frame.
 */
public class LoginContentView {

    /** What the form asks of its page. */
    public interface LoginContentListener {
        void showFormatError();

        void onReturnToStart();

        void showUrsInputHint();

        void queryRelatedMobiles(String account, UrsLoginView.RelatedMobileSelector selector);

        void showToast(String hint);

        void onSwitchLoginMode();

        void sendSmsCode(EmailRelatedMobile mobile, String account, UrsLoginView.SmsCodeCallback smsCallback);

        void startLogin(String account, String password, String captchaResponse, UrsLoginView.LoginFailureCallback failureCallback);
    }

    private final Activity activity;
    private final String accountHint;
    private final LoginContentListener listener;
    private final BaseLoginActivity.ViewState viewState;

    public LoginContentView(Activity activity, String accountHint, LoginContentListener listener, BaseLoginActivity.ViewState viewState) {
        this.activity = activity;
        this.accountHint = accountHint;
        this.listener = listener;
        this.viewState = viewState;
    }

    /**
     * The layout must be set before UrsLoginView is built, since it looks its fields up by id in
     * the activity; the view is not kept here, and stays reachable through the click listeners it
     * registers on those fields.
     */
    public void show() {
        activity.setContentView(R.layout.netease_mpay__login_urs);
        new UrsLoginView(activity, accountHint, listener);
    }
}
