package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.intent.SmsLoginParams;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.SmsLoginView;
import com.netease.mpay.widget.ViewUtils;

/**
 * The SMS re-login dialog: a stored account whose login expired logs in again with a code sent
 * to its mobile, or the user switches account, picks another login, cancels or logs out. Its view
 * events go to LoginViewCallbacks.
 *
 * Also the SMS dialog of the login pages: the server left the sending of the code to the user,
 * who texts the given content to the given number, then confirms; the dialog stays open until the
 * confirm's login closes it.
 */
public class DialogHelper extends BaseLoginActivity<SmsLoginParams> {

    public DialogHelper(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SmsLoginParams createParams(Intent intent) {
        return new SmsLoginParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SmsLoginView(activity, params.verifyConfig == null ? null : params.verifyConfig.maskMobile,
                new LoginViewCallbacks(this)).show();
    }

    /**
     * Another account: the game's login page (its account list) takes over.
     */
    void showSwitchAccount() {
        params.finishWithGameId(activity, params.gameId);
    }

    /**
     * Closed by the user: the game hears the login failed for that reason (2: cancelled).
     */
    void close(int reason) {
        if (params.callback != null) {
            params.callback.onLoginFailed(reason, ResourceUtils.getString(activity, R.string.netease_mpay__cancel), null);
        }
        new CancelResult().sendTo(activity);
    }

    /**
     * The account's login is given up: its token is forgotten and the game hears of the logout.
     */
    void logout() {
        logout(params.gameId);
    }

    private void logout(String gameId) {
        new AccountStorage(activity, gameId).accountStore().logoutAccount(params.getUid());
        if (params.callback != null) {
            params.callback.onLogout(params.getUid());
        }
        new RefreshResult().sendTo(activity);
    }

    /**
     * A failed send or login: its message, and a logout when the account's login is over.
     */
    void handleError(TaskCallback.TaskErrorCode code, String message, String gameId) {
        toast(message);
        if (code.isLoginExpired()) {
            logout(gameId);
        }
    }

    interface DialogCallback {
        void onConfirm(Dialog dialog);
    }

    static void showSmsDialog(Activity activity, ServerException.SmsSendResult result, final DialogCallback callback) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__sms_upstream_tips, result.content, result.number))
                .setPositiveButton(ResourceUtils.getString(activity, R.string.netease_mpay__confirm), null)
                .setNegativeButton(ResourceUtils.getString(activity, R.string.netease_mpay__cancel), null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm(dialog);
                    }
                });
            }
        });
        dialog.show();
    }
}
