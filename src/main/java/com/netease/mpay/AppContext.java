package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchOptions;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.consts.AccountTypes;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's process-wide state: the table of the game's callbacks (only their ids travel in
 * intents) and the entries that start the login pages.
 */
public class AppContext {
    private static volatile AppContext instance;

    public final Callbacks callbacks = new Callbacks();

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * Hears the result of a login page started for a result, in place of the starting page.
     */
    public interface ResultCallback extends ActivityLauncher.ResultCallback {
    }

    /**
     * A login of one account type, and how its page shows.
     */
    public static class LaunchRequest {
        public final int loginType;
        public LaunchOptions.Mode mode = LaunchOptions.Mode.DEFAULT;

        public LaunchRequest(int loginType) {
            this.loginType = loginType;
        }

        public LaunchRequest setOptions(LaunchOptions.Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * The page of the login type: the passport page for passport accounts, else the login
         * page.
         */
        public ActivityLauncher.ActivityTarget getTarget() {
            return loginType == AccountTypes.URS ? ActivityLauncher.ActivityTarget.UrsLoginActivity
                    : ActivityLauncher.ActivityTarget.LoginActivity;
        }
    }

    /**
     * Starts the login page of the request for a result; the result goes to the callback when the
     * starting activity is a host.
     */
    public void launch(Activity activity, AuthCallbackIntentData data, LaunchRequest request, int requestCode, ResultCallback callback) {
        if (callback != null && activity instanceof FrameActivity) {
            ((FrameActivity) activity).setResultCallback(requestCode, callback);
        }
        ActivityLauncher.launch(activity, request.getTarget(), data, null, requestCode);
    }

    /**
     * Starts the login page for the action (a switch of account) for the game's callback; the
     * result goes to the result callback when the starting activity is a host.
     */
    public void launch(Activity activity, String appId, com.netease.mpay.intent.IntentActions.Action action, String uid,
                       ActivityLauncher.ResultCallback resultCallback, AuthenticationCallback callback, int requestCode) {
        if (resultCallback != null && activity instanceof FrameActivity) {
            ((FrameActivity) activity).setResultCallback(requestCode, resultCallback);
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.LoginActivity,
                new AuthCallbackIntentData(new com.netease.mpay.intent.IntentData.CommonData(appId, null, null), callback, uid, false), null, requestCode);
    }

    /**
     * The login of a stored account: its type, and its uid once the account is set.
     */
    public static class LoginParams {
        public final int loginType;
        public String loginUid;
        public AccountInfo account;

        public LoginParams(int loginType) {
            this.loginType = loginType;
        }

        public LoginParams setAccount(AccountInfo account) {
            this.account = account;
            this.loginUid = account.uid;
            return this;
        }
    }

    /**
     * Deals with a failed login of a stored account.
     */
    public interface ErrorHandler {
        void handle();
    }

    /**
     * A new login (DEFAULT: the login page; SWITCH_ACCOUNT: the account list) for the game's data,
     * telling the callback; the message, when given, is shown first.
     */
    public void startLogin(Activity activity, IntentData.CommonData data, LoginIntent.Mode mode, String message,
                           ActivityLauncher.Options options, AuthenticationCallback callback, Integer requestCode) {
        if (message != null) {
            new MessageDialog(activity).showToast(message);
        }
        ActivityLauncher.ActivityTarget target = mode == LoginIntent.Mode.SWITCH_ACCOUNT ? ActivityLauncher.ActivityTarget.LoginActivity
                : ActivityLauncher.ActivityTarget.UrsLoginActivity;
        ActivityLauncher.launch(activity, target, new AuthCallbackIntentData(data, callback, null, false), options, requestCode);
    }

    /**
     * A stored account logged in again with its token: recorded as a token login, then completed
     * for the data's callback.
     */
    public void startLogin(Activity activity, AuthCallbackIntentData data, String devId, LoginResponse2 response,
                           ActivityLauncher.Options options, AuthenticationCallback callback, Integer requestCode) {
        SdkContext.getInstance().setLoginResult(response.loginType, true);
        data.dispatchResult(activity, new LoginResult(devId, response));
    }

    /**
     * A stored account's token login failed: recorded as a failed login of its type, then handed
     * to the error handler.
     */
    public void startLogin(Activity activity, AuthCallbackIntentData data, TaskCallback.TaskErrorCode code, AccountInfo account,
                           ActivityLauncher.Options options, AuthenticationCallback callback, ErrorHandler handler) {
        SdkContext.getInstance().setLoginResult(account.type, true);
        handler.handle();
    }

    /**
     * The login page of the account's type for a result, which goes to the callback.
     */
    public void startLoginForResult(Activity activity, AuthCallbackIntentData data, LoginParams params, int requestCode, ResultCallback callback) {
        launch(activity, data, new LaunchRequest(params.loginType), requestCode, callback);
    }

    /**
     * The game's login: its login page (the stored accounts, else a new login) for the game's
     * data, telling the callback.
     */
    public void login(Activity activity, IntentData.CommonData data, boolean fromApi, AuthenticationCallback callback,
                      ActivityLauncher.Options options, Integer requestCode) {
        SdkContext.getInstance().startLogin();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.LoginActivity,
                new AuthCallbackIntentData(data, callback, null, false), options, requestCode);
    }

    /**
     * The game's session login of the account its login handed it (the uid): the server opens the
     * game's session for the account's token, which verifies the account (the user center and pay
     * ask for that) and keeps the game's settings it answers with.
     */
    public void sessionLogin(Activity activity, IntentData.CommonData data, String uid, String loginParams, boolean autoLogin,
                             com.netease.mpay.task.SessionLoginTask.SessionLoginCallback callback) {
        new com.netease.mpay.task.SessionLoginTask(activity, data.gameId, data.config, uid,
                new com.netease.mpay.server.response.SessionCredentials(data.gameId), loginParams, autoLogin, callback).execute();
    }

    /**
     * Reminders (such as binding a guest) are not shown in a login for a given uid.
     */
    public boolean canShowReminder(Activity activity, String gameId, String config, String uid) {
        return !SdkContext.getInstance().isDesignatedLogin() && !SdkContext.getInstance().isLoginByUid();
    }

    /**
     * Hears a login the app context has taken.
     */
    public interface LoginListener {
        void onLoginSuccess(LoginResult result);
    }

    /**
     * A login made outside the login pages' flow (the re-login dialog): recorded as the last
     * login of its type, then handed to the listener as a login result.
     */
    public void onLoginSuccess(Activity activity, String config, String devId, LoginResponse2 response, Object extra, int loginType,
                               LoginListener listener) {
        SdkContext.getInstance().setLoginResult(loginType, false);
        listener.onLoginSuccess(new LoginResult(devId, response));
    }

    /**
     * Hears why a guest can not be bound now.
     */
    public interface BindingCallback {
        void onBindMessage(String message);
    }

    /**
     * Whether the account can be bound: a stored guest account; else the callback hears why not.
     */
    public boolean checkGuestBind(Activity activity, String gameId, String uid, BindingCallback callback) {
        AccountInfo account = new com.netease.mpay.storage.AccountStorage(activity, gameId).accountStore().getAccount(uid);
        if (account == null || account.type != AccountTypes.GUEST) {
            callback.onBindMessage(activity.getString(R.string.netease_mpay__guest_bind_not_guest));
            return false;
        }
        return true;
    }

    /**
     * The login page, binding the guest to the account the user logs in with.
     */
    public void startGuestBind(Activity activity, IntentData.CommonData data, boolean fromApi, AuthenticationCallback callback,
                               ActivityLauncher.Options options, Integer requestCode) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.LoginActivity,
                new AuthCallbackIntentData(data, callback, null, true), options, requestCode);
    }

    /**
     * Objects handed across activities by id. Ids start at 0 and are never reused; -1 means none.
     */
    public static class Callbacks {
        private final Map<Long, Object> table = new HashMap<>();
        private long nextId = 0;

        public synchronized long register(Object callback) {
            long id = nextId++;
            table.put(id, callback);
            return id;
        }

        public synchronized Object get(long id) {
            return table.get(id);
        }
    }
}
