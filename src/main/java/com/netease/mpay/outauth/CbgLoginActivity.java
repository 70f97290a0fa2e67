/*
 * Login screen variant that turns a chosen account into a ticket. After authentication it selects
 * the user and runs CbgUserInfoTask with progress; on success the activity finishes with a
 * TokenResult carrying the order's ticket. Failures go through the app context's login-error
 * handling first. After that, a logout error clears the user's cookie and offers a retry, while
 * any other error is only shown. Starting the flow directly finishes with a DefaultResult.
 */
package com.netease.mpay.outauth;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.FeatureFlags;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.CbgIntentData;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.intent.TokenResult;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.Logger;
import com.netease.mpay.AppContext;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.CbgUserInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.ResourceUtils;

import java.util.List;

public class CbgLoginActivity extends AbstractLoginActivity {

    public CbgLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void startLoginFlow() {
        // This screen has no flow of its own; the activity finishes at once with a default result.
        ((CbgIntentData) params).handleResult(activity, new DefaultResult());
    }

    @Override
    protected List getExcludedTypes() {
        // Passed to the base class as the excluded account types.
        return FeatureFlags.cbgAccountTypes;
    }

    @Override
    protected LoginIntent.Mode getLoginConfig() {
        return LoginIntent.Mode.DEFAULT;
    }

    @Override
    protected String getSourceName() {
        return ResourceUtils.getString(activity, R.string.netease_mpay__choose_cbg_login_account);
    }

    private void handleAuthError(final TaskCallback.TaskErrorCode errorCode, final String message) {
        // The app context handles the error first; the follow-up runs in its handler.
        AppContext.getInstance().startLogin(activity, (CbgIntentData) params,
                errorCode, selectedUser, null, null,
                new AppContext.ErrorHandler() {
                    @Override
                    public void handle() {
                        if (TaskCallback.TaskErrorCode.ERR_LOGOUT == errorCode) {
                            // The token is cleared before the retry prompt, so a retry through
                            // loginWithUser starts without it.
                            selectedUser.token = null;
                            // 弹框提示
                            showErrorDialog(message);
                        } else {
                            dialog.show(message);
                        }
                    }
                });
    }

    @Override
    protected CbgIntentData createParams(Intent intent) {
        return new CbgIntentData(intent);
    }

    protected void showErrorDialog(String errMsg) {
        // Confirm dialog with two buttons: OK retries with the same selected user, and Cancel
        // finishes with a RefreshResult.
        dialog.show(
                errMsg,
                ResourceUtils.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithUser(selectedUser);
                    }
                },
                ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CbgIntentData) params).handleResult(activity, new RefreshResult());
                    }
                }, false
        );
    }

    private void requestUserInfo(AccountInfo authBean) {
        new CbgUserInfoTask(activity, params.getGameId(), params.getLaunchConfig(), authBean,
                new TaskCallback() {
                    // Not an override. onSuccess casts the untyped result to AlipayOrder and
                    // delegates here, so a result of any other type throws ClassCastException.
                    public void handleSuccess(AlipayOrder order) {
                        Logger.d("CBGLoginActivity onSuccess");
                        ((CbgIntentData) params).handleResult(activity, new TokenResult(order.ticket));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((AlipayOrder) result);
                    }

                    @Override
                    public void onError(TaskErrorCode errorCode, String errMsg) {
                        handleAuthError(errorCode, errMsg);
                    }
                }).start()
                .execute();
    }

    @Override
    protected void onAuthenticated(User user) {
        // A null selection finishes with an ErrorResult and starts no task. The user parameter is
        // otherwise unused; the selected user goes to the task as its account info.
        if (selectedUser == null) {
            ((CbgIntentData) params).handleResult(activity, new ErrorResult(ResourceUtils.getString(activity, R.string.netease_mpay__err_auth_login_no_user)));
            return;
        }
        selectUser(selectedUser);
        requestUserInfo(selectedUser);
    }
}
