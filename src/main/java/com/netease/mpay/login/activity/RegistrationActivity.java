/*
 * The account/password login layout is reused: its mode switch and other-way links are hidden and
 * its login button is relabelled. The button reads both fields and runs a Tasks whose login
 * request is replaced by a register request that posts the account and password to /mpay/register.
 * Success sends a LoginResult from the page. A failure shows the message and leaves the form as it
 * was for another try.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.LoginDispatchIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Registers a new account with the login server (a name and a password) and logs it in: the
 * account is kept as any login keeps it, and the page ends with its LoginResult, which the
 * dispatch page hands on to the game.
 */
public class RegistrationActivity extends BaseLoginActivity<LoginDispatchIntentData> {
    public RegistrationActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected LoginDispatchIntentData createParams(Intent intent) {
        return new LoginDispatchIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below looks inside it.
        activity.setContentView(R.layout.netease_mpay__login_urs);
        activity.findViewById(R.id.netease_mpay__login_switch_mode).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_other_ways).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        Button register = activity.findViewById(R.id.netease_mpay__login_button);
        register.setText(R.string.netease_mpay__register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so whatever is typed then is sent, empty
                // strings included. Nothing is checked before the task runs.
                register(((EditText) activity.findViewById(R.id.netease_mpay__login_account)).getText().toString(),
                        ((EditText) activity.findViewById(R.id.netease_mpay__login_password)).getText().toString());
            }
        });
    }

    private void register(final String name, final String password) {
        new Tasks(activity, params.getGameId(), params.getLaunchConfig(), params.createTaskParams(), true, new Tasks.TaskCallback() {
            @Override
            public void onVerifySuccess(String devId, LoginResponse2 response) {
                // The device id and server response of the new account become the page's
                // LoginResult.
                new LoginResult(devId, response).sendTo(activity);
            }

            @Override
            public void onLoginFailure(TaskCallback.TaskErrorCode code, String message) {
                // A failure only shows a toast, so the form stays filled and can be submitted
                // again.
                toast(message);
            }
        }) {
            @Override
            protected LoginRequest buildLoginRequest(TaskContext taskContext) {
                // The request carries the task's userId. The instance initializer adds the form
                // fields after the LoginRequest constructor has run.
                return new LoginRequest("/mpay/register", taskContext.userInfo.userId) {
                    {
                        put("account", name);
                        put("password", password);
                    }
                };
            }
        }.execute();
    }
}
