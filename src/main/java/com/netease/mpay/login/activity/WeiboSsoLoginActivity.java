/*
 * Logs in through the Weibo SDK's authorization flow instead of a web page. onCreate reads
 * WeiboAuthConfig, and initWeiboSdk creates and registers the IWBAPI, then posts authorizeWeibo to
 * the main looper. The SDK answers through the WbAuthListener methods. onComplete exchanges the
 * token through WeiboLoginTask, while onCancel and onError go to onLoginFailed. onActivityResult
 * forwards activity results to weiboApi.authorizeCallback so the SDK can deliver its outcome.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.auth.WeiboAuthConfig;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginCloseIntent;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeiboLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.MessageDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboSsoLoginActivity extends BaseLoginActivity implements WbAuthListener {
    /**
     * This stays null until initWeiboSdk assigns it, and stays null if WBAPIFactory throws.
     */
    private IWBAPI weiboApi;

    /**
     * Starts tracking and loading before asking the SDK to authorize. If authorize throws,
     * onLoginFailed(true, false) shows the failure alert, closes, and records fail. The Retry
     * button below calls this again, so each retry starts tracking again.
     */
    private void authorizeWeibo() {
        try {
            AlipayHelper.trackStart(activity, AlipayHelper.TrackerType.WEIBO);
            LoadingHelper.show(activity);
            weiboApi.authorize(activity, this);
        } catch (Exception e) {
            Logger.error(e);
            onLoginFailed(true, false);
        }
    }

    public WeiboSsoLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void onCancel() {
        Logger.debug("WeiboSSOLoginActivity: onCancel");
        onLoginFailed(false, true);
    }

    @Override
    public void onComplete(Oauth2AccessToken accessToken) {
        Logger.debug("WeiboSSOLoginActivity: onComplete");

        // Success is recorded as soon as the SDK returns a token, before the server login. A later
        // server error therefore does not change the recorded result.
        AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, "success");
        LoadingHelper.setState(0, 0);

        WeiboLoginTask task = new WeiboLoginTask(activity, intentData.getGameId(), intentData.getLaunchConfig(), ((AuthCallbackIntentData) intentData).createTaskParams(), accessToken, new BaseLoginTask.LoginCallback() {

            @Override
            public void onLoginSuccess(String URSID, LoginResponse2 response2) {
                ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginResult(URSID, response2));
            }

            @Override
            public void onTaskError(TaskCallback.TaskErrorCode code, String reason) {
                // A server error shows the reason with two choices. Retry reruns the whole
                // authorization to get a new token. Return closes with userCancel null, so no
                // second result is recorded after the success above.
                MessageDialog dialog = new MessageDialog(activity);
                dialog.show(reason, ResourceUtils.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        authorizeWeibo();
                    }
                }, ResourceUtils.getString(activity, R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLoginFailed(false, null);
                    }
                }, false);
            }
        });
        task.execute();
    }

    @Override
    public void onError(UiError error) {
        // The SDK error may be null; only the log text differs.
        if (error == null) {
            Logger.debug("WeiboSSOLoginActivity: onError");
        } else {
            Logger.debug("WeiboSSOLoginActivity: onError: " + error.errorCode + " " + error.errorMessage + " " + error.errorDetail);
        }
        // Any SDK error shows the failure alert, closes, and records fail.
        onLoginFailed(true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is created and registered with the activity's base context, while authorize and
        // authorizeCallback receive the activity itself.
        Context context = ((ContextWrapper) activity).getBaseContext();
        // A null config makes config.appKey throw inside initWeiboSdk's try block, so it ends in
        // that catch.
        WeiboAuthConfig weiboAuthConfig = (WeiboAuthConfig) ActivityUtils.getThirdPartyConfig(activity, 3);
        initWeiboSdk(context, weiboAuthConfig);
    }

    private void initWeiboSdk(Context context, WeiboAuthConfig config) {
        try{
            weiboApi = WBAPIFactory.createWBAPI(context);
            AuthInfo info = new AuthInfo(context, config.appKey, config.redirectUrl, null);
            weiboApi.registerApp(context, info, new SdkListener() {
                @Override
                public void onInitFailure(Exception e) {
                    Logger.debug("WeiboSSOLoginActivity: onInitFailure: " + e.getMessage());
                }

                @Override
                public void onInitSuccess() {
                    Logger.debug("WeiboSSOLoginActivity: onInitSuccess");
                }
            });
            // Only the first attempt in the process waits 500 ms before authorizing; later
            // attempts post with 0 ms. Because the flag is static, a second WeiboSsoLoginActivity
            // created later in the same process starts immediately.
            long delayMillis = firstAttempt ? 500 : 0;
            firstAttempt = false;
            Logger.debug("delayMillis: " + delayMillis);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    authorizeWeibo();
                }
            }, delayMillis);
        }
        catch (Exception | Error e) {
            Logger.error(e);
            onLoginFailed(true, null);
        }
    }

    private static boolean firstAttempt = true;

    /**
     * loginFailed adds an alert, and every call closes through handleResult with a
     * LoginCloseIntent. userCancel picks what is recorded: null records nothing, true records
     * cancel, false records fail, and both non-null cases call stop(1, 0).
     */
    private void onLoginFailed(boolean loginFailed, Boolean userCancel) {
        if (loginFailed){
            MessageDialog dialog = new MessageDialog(activity);
            dialog.show(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginCloseIntent());
        if (userCancel != null) {
            AlipayHelper.trackResult(activity, AlipayHelper.TrackerType.WEIBO, userCancel ? "cancel" : "fail");
            LoadingHelper.setState(1, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult intent) {
        super.onActivityResult(requestCode, resultCode, data, intent);
        // The null check covers an SDK that was never created because initWeiboSdk failed.
        if (weiboApi != null) {
            weiboApi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }


}
