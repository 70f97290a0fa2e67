/*
 * Runs a QQ login through the Tencent SDK and turns its outcome into a login result for the
 * caller. The SDK login starts once, on the first onResume. This class is the SDK's listener, so
 * onComplete, onCancel and onError receive the outcome, and they fire only if onActivityResult
 * forwards the SDK's request code. A parsed token is exchanged by a login task: success dispatches
 * a LoginResult, while failures show a retry dialog or close the login. Each outcome is also
 * tracked and ends the loading indicator.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginCloseIntent;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.QqLoginTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.PriceFormatter;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QqLoginActivity extends BaseLoginActivity implements IUiListener {
    /**
     * Makes onResume start the SDK login only once per onCreate, not on every return to the
     * screen.
     */
    private boolean loginStarted;

    /**
     * Sent to the SDK as the scope value, which is always null here.
     */
    private static final String scope = null;

    private Tencent tencent;
    /**
     * Set by each startQqLogin and read by getLoginType, so tracking reflects whether QQ was
     * installed at the latest start.
     */
    private boolean qqInstalled = false;

    /**
     * An empty message leaves nothing to show, so the login closes; otherwise the dialog offers
     * retry, which starts a new SDK login, or return, which closes.
     */
    private void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginCloseIntent());
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.show(message, ResourceUtils.getString(activity, R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startQqLogin();
                    }
                }, ResourceUtils.getString(activity, R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginCloseIntent());
                    }
                }, false);
    }

    private void startQqLogin() {
        // A new Tencent instance is created on every start, retries included, from a value read
        // from activity metadata.
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance((String) ActivityUtils.getThirdPartyConfig(activity, 10), activity.getApplicationContext());
        qqInstalled = tencent.isQQInstalled(activity);
        HashMap<String, Object> loginParams = new HashMap<String, Object>();
        // Only sensor-landscape requests ask the SDK to restore landscape; other orientations send
        // no such key.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            loginParams.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        loginParams.put(Constants.KEY_SCOPE, scope);
        // QR-code login is enabled; getLoginType reports it as qq_qr when QQ is not installed.
        loginParams.put(Constants.KEY_QRCODE, true);
        tencent.login(activity, QqLoginActivity.this, loginParams);
    }

    private String getLoginType() {
        return qqInstalled ? AlipayHelper.TrackerType.QQ : "qq_qr";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from the SDK screen, do not start a second login.
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        startQqLogin();
        AlipayHelper.trackStart(activity, getLoginType());
        LoadingHelper.show(activity);
    }

    @Override
    public void onCancel() {
        ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginCloseIntent());
        // Cancelling closes the login and stops loading with the same arguments as a failure.
        AlipayHelper.trackResult(activity, getLoginType(), "cancel");
        LoadingHelper.setState(1, 0);
    }

    @Override
    public void onComplete(Object loginResponse) {
        // A null token means the response could not be parsed; the user gets a retry dialog and no
        // task runs.
        QqLoginTask.Token token = QqLoginTask.parse(loginResponse);
        if (token == null) {
            showError(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
            AlipayHelper.trackResult(activity, getLoginType(), "fail");
            LoadingHelper.setState(1, 0);
            return;
        } else {
            // The token is exchanged through a login task; task errors go through showError, so an
            // empty message closes the login without a dialog.
            new QqLoginTask(activity, intentData.getGameId(), intentData.getLaunchConfig(), ((AuthCallbackIntentData) intentData).createTaskParams(), token, new Tasks.LoginCallback() {
                @Override
                public void onSuccess(String uid, LoginResponse2 loginResponse) {
                    ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginResult(uid, loginResponse));
                    AlipayHelper.trackResult(activity, getLoginType(), "success");
                    LoadingHelper.setState(0, 0);
                }

                @Override
                public void onError(TaskCallback.TaskErrorCode error, String message) {
                    showError(message);
                    AlipayHelper.trackResult(activity, getLoginType(), "fail");
                    LoadingHelper.setState(1, 0);
                }
            }).execute();
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Every SDK error shows the same network message and closes the login; the error details
        // go into the tracked result when present.
        getAlertDialog().show(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        ((AuthCallbackIntentData) intentData).handleResult(activity, new LoginCloseIntent());
        if (uiError != null) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("errorCode", uiError.errorCode);
            result.put("errorMessage", uiError.errorMessage);
            result.put("errorDetail", uiError.errorDetail);
            AlipayHelper.trackResultDetail(activity, getLoginType(), "fail", result);
            LoadingHelper.setState(1, 0);
        } else {
            AlipayHelper.trackResult(activity, getLoginType(), "fail");
            LoadingHelper.setState(1, 0);
        }
    }

    @Override
    public void onWarning(int code) {
        Logger.debug("QQLoginActivity : onWarning : code = " + code);
    }

    public QqLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntentData createParams(Intent intent) {
        return new AuthCallbackIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is set to portrait only when the install check passes and shouldRound is
        // false.
        if (AppInstallChecker.isInstalled(activity)) {
            if (!PriceFormatter.shouldRound()) {
                ActivityUtils.setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Reset so this instance starts the SDK login on its next onResume.
        loginStarted = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        // result of the QQ login request
        if (requestCode == Constants.REQUEST_LOGIN) {
            // Passing the data to the SDK with this listener is what triggers onComplete, onCancel
            // or onError.
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginActivity.this);
        }
        // The base class still receives every result, the QQ one included.
        super.onActivityResult(requestCode, resultCode, data, result);
    }

}
