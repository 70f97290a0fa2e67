/*
 * The broadcast receiver is registered in onCreate before the request is sent, so an answer that
 * comes quickly still reaches onWeixinAuth. onWeixinAuth then either closes the login or runs
 * WeixinLoginTask with the code. That task's success ends the page through handleResult. onDestroy
 * unregisters the receiver at most once before the base teardown.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.auth.WeixinAuthBroadCast;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginCloseIntent;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeixinLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * A login through another app's authorization: the page asks the app (startWeixinAuth) and waits
 * for its answer, broadcast under getReceiverClassName; an authorization code is exchanged for the
 * login, a refusal or cancel closes the login.
 */
public abstract class BaseOauthLoginActivity extends BaseLoginActivity<AuthCallbackIntentData> implements WeixinAuthBroadCast.Listener {
    /**
     * Set in onCreate and cleared in onDestroy; null means no receiver is registered.
     */
    private WeixinAuthBroadCast receiver;

    public BaseOauthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    public abstract String getReceiverClassName();

    /**
     * Sends the authorization request; false when it could not be sent.
     */
    public abstract boolean startWeixinAuth();

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new WeixinAuthBroadCast(this);
        IntentFilter filter = new IntentFilter(getReceiverClassName());
        // From API 33 the flagged form is used; RECEIVER_NOT_EXPORTED lets only broadcasts from
        // this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        // The request is sent only after registration. A failed send shows a toast and closes the
        // login instead of waiting for an answer that will not come.
        if (!startWeixinAuth()) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
            params.handleResult(activity, new LoginCloseIntent());
        }
    }

    @Override
    public void onWeixinAuth(int errCode, String code, String state) {
        // Any non-zero errCode closes the login; state is never read here.
        if (errCode != 0) {
            params.handleResult(activity, new LoginCloseIntent());
            return;
        }
        // The authorization code is the task's credential. On an error the task's reason is shown
        // and the login closes.
        new WeixinLoginTask(activity, params.getGameId(), params.getLaunchConfig(), params.createTaskParams(), code, new BaseLoginTask.LoginCallback() {
            @Override
            public void onLoginSuccess(String devId, LoginResponse2 response) {
                handleResult(new LoginResult(devId, response));
            }

            @Override
            public void onTaskError(TaskCallback.TaskErrorCode code, String reason) {
                toast(reason);
                params.handleResult(activity, new LoginCloseIntent());
            }
        }).execute();
    }

    @Override
    public boolean onDestroy() {
        // The null check and reset stop a second onDestroy from unregistering twice, which would
        // throw IllegalArgumentException.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        return super.onDestroy();
    }
}
