package com.netease.mpay.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.UserToken;
import com.netease.mpay.task.core.Result;
import com.netease.mpay.task.core.TaskCallback.TaskErrorCode;
import com.netease.mpay.widget.LoadingHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A login task: builds one login request off the main thread, sends it to the game's login server
 * (its address is the launch config), stores the account it answers with and tells the callbacks
 * on the main thread.
 */
public abstract class Tasks {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * What the task was started for: a designated uid and whether it binds a guest.
     */
    public static class TaskParams {
        public final String designatedUid;
        public final boolean isGuestBind;

        public TaskParams() {
            this(null, false);
        }

        public TaskParams(String designatedUid, boolean isGuestBind) {
            this.designatedUid = designatedUid;
            this.isGuestBind = isGuestBind;
        }
    }

    /**
     * Hears a login's account (with this device's id) or its failure.
     */
    public interface LoginCallback {
        void onSuccess(String devId, LoginResponse2 response);

        void onError(TaskErrorCode code, String message);
    }

    /**
     * Hears a second-step login (code, password) verified, or its failure.
     */
    public interface TaskCallback {
        void onVerifySuccess(String devId, LoginResponse2 response);

        void onLoginFailure(TaskErrorCode code, String message);
    }

    /**
     * The device and session a request is built for.
     */
    public static class TaskContext {
        public final AccountStorage storage;
        public final UserInfo userInfo = new UserInfo();
        /** The sign-in a third-party login already holds (none is kept here). */
        public Object signInInfo;

        TaskContext(AccountStorage storage) {
            this.storage = storage;
            this.userInfo.userId = storage.getDeviceStore().load().devId;
            this.userInfo.deviceId = com.netease.mpay.widget.DeviceInfo.getHardwareId(storage.context);
        }

        public void useAccount(AccountInfo account) {
            userInfo.sessionToken = account.token;
        }
    }

    public static class UserInfo {
        /** This device's id. */
        public String userId;
        public String sessionToken;
        /** The hardware's id (the device's, not the library's). */
        public String deviceId;
    }

    protected final Activity activity;
    protected final String appId;
    protected final String config;
    protected final TaskParams taskParams;
    protected final boolean showProgress;
    protected LoginCallback callback;
    protected TaskCallback resultCallback;
    private String devId;

    protected Tasks(Activity activity, String appId, String config, TaskParams taskParams, boolean showProgress, TaskCallback resultCallback) {
        this.activity = activity;
        this.appId = appId;
        this.config = config;
        this.taskParams = taskParams;
        this.showProgress = showProgress;
        this.resultCallback = resultCallback;
    }

    protected abstract LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException;

    protected boolean shouldShowProgress() {
        return showProgress;
    }

    protected void onPrepare() {
        if (shouldShowProgress()) {
            LoadingHelper.show(activity);
        }
    }

    /**
     * Sends the request; the answer is the server's (subclasses may read it otherwise).
     */
    protected Object send(TaskContext taskContext, LoginRequest request) throws ServerException {
        return new ServerCaller(activity, appId, config).send(request);
    }

    /**
     * A login answer: stored, then handed on.
     */
    protected void onLoginSuccess(TaskContext taskContext, LoginResponse2 response) {
        completeLogin(taskContext, response, new LoginRules.ResponseWrapper(response), true);
    }

    /**
     * Keeps the account (selected when asked), with this device's id, for later logins; a guest's
     * key id the answer carries is kept as this device's guest, which the next guest login asks for.
     */
    protected void completeLogin(TaskContext taskContext, LoginResponse2 response, LoginRules.ResponseWrapper wrapper, boolean select) {
        AccountInfo account = wrapper.toAccount(taskContext.userInfo.userId,
                response.clientUsername != null ? response.clientUsername : response.displayName);
        taskContext.storage.accountStore().save(account, config, select);
        keepSecurityMessage(taskContext, response);
        if (response.guestUdid != null) {
            taskContext.storage.saveGuestInfo(new AccountStorage.GuestInfo(response.guestUdid, taskContext.storage.getGuestInfo().getBackupKid()));
        }
    }

    /**
     * A failed request: the task may answer otherwise (a retry), else the failure stands.
     */
    protected LoginResponse2 onLoginError(TaskContext taskContext, ServerException ex) throws ServerException {
        throw ex;
    }

    /**
     * Keeps the login of a stored account: the account, updated from the answer, stays under its
     * name and device (selected when asked).
     */
    protected void persistLogin(TaskContext taskContext, LoginResponse2 response, AccountInfo account, String config, boolean select) {
        AccountInfo updated = new AccountInfo(account.deviceId, account.userName, response);
        taskContext.storage.accountStore().save(updated, config != null ? config : this.config, select);
        keepSecurityMessage(taskContext, response);
    }

    /**
     * The account's token side data keeps the newest security message the answer names; the one
     * last read stays, so a new message is offered once.
     */
    private void keepSecurityMessage(TaskContext taskContext, LoginResponse2 response) {
        UserToken token = taskContext.storage.getTokens().get(response.uid);
        token = token != null ? token : new UserToken();
        token.securityMessageId = response.securityMessageId;
        taskContext.storage.getTokens().put(response.uid, token);
    }

    /**
     * The answer when it is not a login (a subclass's request may answer otherwise).
     */
    protected void onOtherResult(Object result) {
    }

    /**
     * Tells the callbacks how the task ended, on the main thread.
     */
    protected void handleResult(Result result, LoginCallback callback) {
        if (!result.isSuccess()) {
            if (resultCallback != null) {
                resultCallback.onLoginFailure(result.code, result.message);
            }
            if (callback != null) {
                callback.onError(result.code, result.message);
            }
        } else if (result.response != null) {
            if (resultCallback != null) {
                resultCallback.onVerifySuccess(result.devId, result.response);
            }
            if (callback != null) {
                callback.onSuccess(result.devId, result.response);
            }
        } else {
            onOtherResult(result.data);
        }
    }

    public Tasks execute() {
        onPrepare();
        final TaskContext taskContext = new TaskContext(new AccountStorage(activity, appId));
        devId = taskContext.userInfo.userId;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                ServerException error = null;
                try {
                    try {
                        result = send(taskContext, buildLoginRequest(taskContext));
                    } catch (ServerException e) {
                        result = onLoginError(taskContext, e);
                    }
                    if (result instanceof LoginResponse2) {
                        onLoginSuccess(taskContext, (LoginResponse2) result);
                    }
                } catch (ServerException e) {
                    result = null;
                    error = e;
                }
                final Object done = result;
                final ServerException failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldShowProgress()) {
                            LoadingHelper.hide();
                        }
                        handleResult(failure != null ? new Result(TaskErrorCode.fromServerCode(failure.code), failure.getMessage())
                                : new Result(devId, done), callback);
                    }
                });
            }
        });
        return this;
    }
}
