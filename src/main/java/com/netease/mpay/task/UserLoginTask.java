/*
 * Logs a stored account in again by building a ThirdPartyLoginRequest from its saved uid, name and
 * device id, then persists the response. For login type 2 with a confirm action it may schedule a
 * bind reminder. showReminderIfDue runs inside handleResponse and only records its decision in
 * PendingState. handleResult then wraps the caller's callback in LoginResultHandler, which reads
 * that state on success to show the bind dialog first. The dialog chain (bind or skip, then allow
 * or refuse) always ends by forwarding the original result, except when bind is chosen.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.AppContext;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.ThirdPartyLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.ServerLoginState;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.base.StoreImage;
import com.netease.mpay.task.core.Result;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.widget.AvatarUtils;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.MessageDialog;

import java.util.Date;

/**
 * 用户登录入口
 */
public class UserLoginTask extends Tasks {
    /**
     * Run by the bind button of the reminder dialog.
     */
    public interface ConfirmAction {
        void onConfirm();
    }

    /**
     * One instance per task, written by showReminderIfDue during handleResponse and read later by
     * LoginResultHandler.
     */
    final PendingState pendingState;

    private final AccountInfo account;
    /**
     * May be null. handleResponse then never calls showReminderIfDue, so no bind dialog can
     * appear.
     */
    final ConfirmAction onLoginAction;

    public UserLoginTask(Activity activity,
                         String appId,
                         String channelCode,
                         AccountInfo account,
                         boolean silent,
                         Tasks.LoginCallback callback,
                         ConfirmAction onLoginAction) {
        super(activity, appId, channelCode, new TaskParams(), silent, null);
        this.account = account;
        this.callback = callback;
        this.onLoginAction = onLoginAction;
        this.pendingState = new PendingState();
    }

    /**
     * Builds a ConfirmAction that starts a full login flow through AppContext with the given
     * intent data, callback and request code whenever the user confirms.
     */
    public static ConfirmAction createLoginAction(Activity activity,
                                                  IntentData.CommonData data,
                                                  AuthenticationCallback callback,
                                                  Integer intentRequestCode) {
        return new ConfirmAction() {
            @Override
            public void onConfirm() {
                AppContext.getInstance().login(activity,
                        data,
                        true,
                        callback,
                        new ActivityLauncher.Options(true),
                        intentRequestCode);
            }
        };
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Hides the loading indicator after the base preparation has run.
        LoadingHelper.hide();
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext context) throws ServerException.LoginException {
        // A missing account, uid or user name fails the task with the login-expired message before
        // any request is built.
        if (null == account || TextUtils.isEmpty(account.uid) || TextUtils.isEmpty(account.userName)) {
            throw new ServerException.LoginException(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        // The account is registered with the context before the context's userInfo session token
        // is read below.
        context.useAccount(account);
        // The final flag is true for login type 7 or whenever LoginRules.requiresVerify accepts
        // the account.
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(
                appId,
                account.uid,
                context.userInfo.sessionToken,
                account.userName,
                config,
                account.deviceId,
                7 == account.loginType || LoginRules.requiresVerify(account));
        // Only login type 1 attaches the account's extra data to the request.
        if (1 == account.loginType) {
            request.setExtraData(account.extraData(true));
        }
        return request;
    }

    /**
     * onLoginAction is non-null here, because PendingState is marked only when handleResponse
     * found a confirm action. Choosing bind does not forward the login result to the next
     * callback.
     */
    private class BindClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onLoginAction.onConfirm();
        }
    }

    /**
     * Sits between the base task and the caller's callback. Successes may detour through the bind
     * dialog; errors pass straight on.
     */
    class LoginResultHandler implements Tasks.LoginCallback {
        final Tasks.LoginCallback next;

        LoginResultHandler(Tasks.LoginCallback next) {
            this.next = next;
        }

        /**
         * Handles the skip button. If skipBind is set, it asks a second question about saving the
         * guest photo; otherwise it forwards the result at once.
         */
        private class SkipBindClickListener implements DialogInterface.OnClickListener {
            final String message;
            final LoginResponse2 response;

            SkipBindClickListener(String message, LoginResponse2 response) {
                this.message = message;
                this.response = response;
            }

            private class AllowClickListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Allow runs the dismiss action, which saves the avatar and marks the record
                    // reminded, before forwarding. Refuse only forwards.
                    pendingState.dismissAction.onDismiss();
                    if (next != null) {
                        next.onSuccess(message, response);
                    }
                }
            }

            private class RefuseClickListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (next != null) {
                        next.onSuccess(message, response);
                    }
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mark always supplies a dismiss action, so after a reminder was marked this
                // reduces to the skipBind flag.
                if (pendingState.skipBind && pendingState.dismissAction != null) {
                    MessageDialog dialog2 = new MessageDialog(activity);
                    dialog2.show(ResourceUtils.getString(activity, R.string.netease_mpay__save_guest_photo_confirm),
                            ResourceUtils.getString(activity, R.string.netease_mpay__allow),
                            new AllowClickListener(),
                            ResourceUtils.getString(activity, R.string.netease_mpay__refuse),
                            new RefuseClickListener(),
                            false);
                } else {
                    if (next != null) {
                        next.onSuccess(message, response);
                    }
                }
            }
        }

        /**
         * message carries the requestId from onSuccess and is forwarded unchanged as the first
         * argument of next.onSuccess. The dialog text itself comes from pendingState.bindMessage.
         */
        private void showBindAlert(String message, LoginResponse2 response) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTags("bind_alert",
                    "bind",
                    "skip");
            dialog.show(pendingState.bindMessage,
                    ResourceUtils.getString(activity, R.string.netease_mpay__bind_immediately),
                    new BindClickListener(),
                    ResourceUtils.getString(activity, R.string.netease_mpay__try_next_time),
                    new SkipBindClickListener(message, response),
                    false);
        }

        @Override
        public void onSuccess(String requestId, LoginResponse2 response) {
            // The loading ends (done) on both branches, before the pending check.
            LoadingHelper.setState(0, 0);

            // pendingState is final and set in the constructor, so only the pending flag decides
            // whether the bind alert appears.
            if (pendingState != null && pendingState.pending) {
                showBindAlert(requestId, response);
            } else {
                if (next != null) {
                    next.onSuccess(requestId, response);
                }
            }
        }

        @Override
        public void onError(com.netease.mpay.task.core.TaskCallback.TaskErrorCode errorCode, String errorMessage) {
            // Errors skip the bind alert even when a reminder is pending.
            LoadingHelper.setState(1, 0);

            if (next != null) {
                next.onError(errorCode, errorMessage);
            }
        }
    }

    /**
     * Decides whether a bind reminder is due and, if so, only marks PendingState. loginMode 0
     * never reminds, and mode 2 goes straight to the canShowReminder gate. Other modes wait an
     * interval measured in seconds from record.timestamp. A verified record with forceRemind set
     * bypasses the wait. Example: remindInterval 86400, timestamp 1000, now 50000 gives 49000 <=
     * 86400, so it returns unless forced.
     */
    private void showReminderIfDue(TaskContext context) {
        AccountStore accountStore = context.storage.recordStore();
        ServerLoginState state = AvatarLoader.get(activity, appId).forType(2);
        // Epoch seconds, matching the stored timestamps and the interval values.
        long now = (new Date()).getTime() / 1000L;
        SessionRecord record = accountStore.sessionRecord();
        int loginMode = account.loginMode;
        if (loginMode != 0) {
            // mode 2 skips the interval checks
            if (loginMode != 2) {
                if (record.active) {
                    if ((!record.verified || !state.forceRemind) && now - record.timestamp <= state.remindInterval) {
                        return;
                    }
                } else {
                    // The first time an inactive record is seen, it is stamped with now. The first
                    // interval then counts from this moment, so this same call returns unless
                    // forced.
                    if (record.timestamp <= 0L) {
                        record.timestamp = now;
                        accountStore.saveRecord(record);
                    }
                    if ((!record.verified || !state.forceRemind) && now - record.timestamp <= state.firstRemindInterval) {
                        return;
                    }
                }
            }
            // When a reminder is shown, the record is reset. The next one waits the full
            // remindInterval, and verified is cleared so forcing needs a fresh verification.
            if (AppContext.getInstance().canShowReminder(activity, appId, config, null)) {
                record.active = true;
                record.timestamp = now;
                record.verified = false;
                accountStore.saveRecord(record);

                // skipBind holds only when the account needs binding and
                // AccountStore.shouldSkipBind agrees. The bind message text comes from the server
                // state.
                pendingState.mark(state.message(activity), account.needsBind() && AccountStore.shouldSkipBind(accountStore, state),
                        new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Runs only when the user allows saving the guest photo. It stores
                                // a generated avatar under avatarKey and marks the record
                                // reminded. An empty key does nothing at all.
                                String key = account.avatarKey;
                                if (!TextUtils.isEmpty(key)) {
                                    AvatarUtils avatarUtils = AvatarUtils.get(activity);
                                    accountStore.saveImage(key, new StoreImage(avatarUtils.createAvatar(account.displayName), account.displayName), true);
                                    // The record is reloaded here because this runs later, from a
                                    // dialog, after the outer record was already saved.
                                    SessionRecord record = accountStore.sessionRecord();
                                    record.reminded = true;
                                    accountStore.saveRecord(record);
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResponse2 loginResponse) {
        // Login types 30 and 31 override the type reported in the response before it is persisted.
        if (30 == account.loginType
                || 31 == account.loginType) {
            loginResponse.loginType = account.loginType;
        }

        // The login is persisted before any reminder check, so the stored state is current even if
        // a dialog follows.
        persistLogin(context, loginResponse, account, null, true);

        // Reminders are considered only for login type 2 when a confirm action exists for the bind
        // button.
        if (null != onLoginAction && account.loginType == 2) {
            showReminderIfDue(context);
        }
    }

    /**
     * Starts not pending. mark sets all four fields together, and no code here clears them.
     */
    static class PendingState {
        boolean pending = false;
        String bindMessage = null;
        boolean skipBind = false;
        DismissListener dismissAction;

        void mark(String message, boolean skipBind, DismissListener dismissAction) {
            pending = true;
            this.bindMessage = message;
            this.skipBind = skipBind;
            this.dismissAction = dismissAction;
        }
    }

    interface DismissListener {
        void onDismiss();
    }

    @Override
    protected void handleResult(Result result, Tasks.LoginCallback callback) {
        // The caller's callback becomes the next step of LoginResultHandler, so every result
        // passes through the bind-alert check first.
        super.handleResult(result, new LoginResultHandler(callback));
    }
}
