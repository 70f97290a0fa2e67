/*
 * Queries the server for an account's real-name state, with request parameters chosen by the
 * RealnameMode given at construction, and copies the returned fields into the locally stored
 * account record. The constructor turns the mode and the presence of a listener into the task's
 * foreground or background setting. execute runs under the authenticated session and writes the
 * store before returning the response. handleResult hands success or error only to the
 * RealnameCallback passed to the constructor.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.RealnameStatusRequest;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameTask extends AuthenticatedTask {
    private RealnameMode status;

    public enum RealnameMode {
        USER_BALANCE_IN_FOREGROUND,
        USER_BALANCE_IN_BACKGROUND,
        CONFIRM_REALNAME_STATUS,
        REALNAME_STATUS_IN_BACKGROUND,
        REALNAME_STATUS_IN_FOREGROUND,
        RELATED_LOGIN_STATUS
    }

    private RealnameCallback listener;

    public RealnameTask(Activity activity, String gameId, String gatewayId, RealnameMode status, final RealnameCallback listener) {
        super(activity, gameId, gatewayId, null);
        this.status = status;
        this.listener = listener;
        // A null listener or any of the three background-style modes runs the task silently in the
        // background. Every other mode is one of the three listed in the inner check, so the inner
        // check always passes.
        if (null != listener && status != RealnameMode.RELATED_LOGIN_STATUS && status != RealnameMode.USER_BALANCE_IN_BACKGROUND && status != RealnameMode.REALNAME_STATUS_IN_BACKGROUND) {
            if ((RealnameMode.CONFIRM_REALNAME_STATUS == status) || (RealnameMode.REALNAME_STATUS_IN_FOREGROUND == status) || (RealnameMode.USER_BALANCE_IN_FOREGROUND == status)) {
                super.setForeground();
                super.silent();
            }
        } else {
            super.setBackground();
            super.silent();
        }
    }

    @Override
    protected RealnameResponse execute(BaseTask2.TaskSession session) throws ServerException {
        RealnameStatusRequest.Params params = null;
        // The IN_BACKGROUND and IN_FOREGROUND variants of a kind build the same params type and
        // differ only in how the task was scheduled by the constructor.
        switch (this.status) {
            case RELATED_LOGIN_STATUS:
                params = new RealnameStatusRequest.RelatedParams();
                break;
            case CONFIRM_REALNAME_STATUS:
                params = new RealnameStatusRequest.ConfirmParams();
                break;
            case USER_BALANCE_IN_BACKGROUND:
            case USER_BALANCE_IN_FOREGROUND:
                params = new RealnameStatusRequest.BalanceParams();
                break;
            case REALNAME_STATUS_IN_BACKGROUND:
            case REALNAME_STATUS_IN_FOREGROUND:
                params = new RealnameStatusRequest.RealnameParams();
                break;
            default:
                break;
        }
        RealnameResponse response = (RealnameResponse) new ServerCaller(activity, appInfo, serverUrl).send(
                new RealnameStatusRequest(appId, account.token, account.uid, account.userName, params));
        // The stored record is looked up by uid. If none exists, the response is still returned
        // but nothing is persisted.
        AccountInfo accountInfo = session.storage.accountStore().getAccount(account.uid);
        if (accountInfo != null) {
            // status and realnameMessage are always overwritten, even with null. The fields below
            // change only when the server sent a value, so missing fields keep their earlier
            // stored values.
            accountInfo.realnameStatus = response.realnameStatus;
            accountInfo.realnameMessage = response.realnameMessage;
            if (response.realnameRequired != null) {
                accountInfo.realnameRequired = response.realnameRequired;
            }
            if (response.realnameLevel != null) {
                accountInfo.realnameLevel = response.realnameLevel;
            }
            if (response.guestFlag != null) {
                accountInfo.guestFlag = response.guestFlag;
            }
            if (response.accountType != null) {
                accountInfo.type = response.accountType;
            }
            if (response.tipMessage != null) {
                accountInfo.tipMessage = response.tipMessage;
            }
            if (response.balanceFlag != null) {
                accountInfo.balanceFlag = response.balanceFlag;
            }
            session.storage.accountStore().save(accountInfo, config, true);
        }
        return response;
    }

    @Override
    protected void handleResult(final TaskResult result, TaskCallback callback) {
        // The callback argument is not used. Results reach only the listener field, and are
        // dropped when it is null.
        super.handleResult(result, new TaskCallback<RealnameResponse>() {
            @Override
            public void onSuccess(RealnameResponse response) {
                if (listener != null) {
                    listener.onResult(response);
                }
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errorCode, String message) {
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }
        });
    }

    public interface RealnameCallback {
        void onResult(RealnameResponse response);

        void onError(TaskCallback.TaskErrorCode errorCode, String err);
    }
}
