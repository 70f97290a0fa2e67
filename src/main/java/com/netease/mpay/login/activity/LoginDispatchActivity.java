/*
 * Routes a login request by its loginType. createParams keeps the parsed intent data in
 * loginIntent, and onCreate checks it before dispatching. A missing callback or login type, or any
 * type other than "2", ends with a DefaultResult; "2" launches the registration activity with
 * request code 8. When a result comes back, handleResult forwards it and, for a LoginResult, also
 * passes the user to the callback.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.UserExt;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginDispatchIntentData;
import com.netease.mpay.intent.LoginResult;

public class LoginDispatchActivity extends BaseLoginActivity {

    private LoginDispatchIntentData loginIntent;

    public LoginDispatchActivity(FragmentActivity activity) {
        super(activity);
    }

    private void dispatchLoginType(String loginType){
        if (loginType == null) {
            DefaultResult result = new DefaultResult();
            result.sendTo(activity);
            return;
        }

        // Only "2" is routed; for example "1" falls to the else branch and returns a DefaultResult
        // at once.
        if (loginType.equals("2")) {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.RegistrationActivity, params, null, Integer.valueOf(8));
        } else {
            DefaultResult result = new DefaultResult();
            result.sendTo(activity);
            return;
        }
    }

    @Override
    protected LoginDispatchIntentData createParams(Intent intent) {
        // The assignment inside the return keeps a typed reference, so onCreate and handleResult
        // can read callback and loginType without casting params.
        return loginIntent = new LoginDispatchIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (loginIntent.callback == null || loginIntent.loginType == null) {
            DefaultResult result = new DefaultResult();
            result.sendTo(activity);
            return;
        }

        dispatchLoginType(loginIntent.loginType);
    }

    @Override
    protected void handleResult(IntentResult result) {
        // The result goes to the activity first; only a LoginResult then also reaches the
        // callback, wrapped in a UserExt.
        result.sendTo(activity);

        if (result instanceof LoginResult) {
            if (loginIntent.callback != null) {
                loginIntent.callback.onLoginSuccess(new UserExt((LoginResult)result));
            }
        }
    }
}
