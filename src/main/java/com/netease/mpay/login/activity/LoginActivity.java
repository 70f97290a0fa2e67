package com.netease.mpay.login.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppContext;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginIntent;

/**
 * The game's login page: its stored accounts to pick from, else a new login. The account that
 * logs in ends the page through the game's callback data.
 */
public class LoginActivity extends AbstractLoginActivity {

    public LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    /**
     * A new login, the page hearing of its account.
     */
    @Override
    protected void startLoginFlow() {
        AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).getCommonData(), getLoginConfig(), null, null,
                new BaseAuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        onAuthenticated(user);
                    }
                }, 1);
    }

    @Override
    protected String getSourceName() {
        return "login";
    }

    /**
     * The account is selected and the login completes for the game.
     */
    @Override
    protected void onAuthenticated(User user) {
        ((AuthCallbackIntentData) intentData).loginWithUid(activity, user.uid);
    }

    @Override
    protected LoginIntent.Mode getLoginConfig() {
        return LoginIntent.Mode.DEFAULT;
    }

    @Override
    protected void onViewClicked(View v) {
        if (v.getId() == R.id.netease_mpay__login_cancel) {
            onCancel();
        }
    }
}
