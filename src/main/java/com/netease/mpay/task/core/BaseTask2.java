package com.netease.mpay.task.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.DeviceInfo;
import com.netease.mpay.widget.LoadingHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task that makes one request of the server off the main thread and hands its answer to the
 * callback on the main thread. A foreground task shows the loading view while it runs.
 */
public abstract class BaseTask2 {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    protected final String appId;
    /** The game's launch config: the login server's address. */
    protected final String config;
    protected TaskCallback callback;
    private boolean foreground;
    /** The pay tasks' names: the app id, and the pay server's address (from the pay entry's config). */
    protected final String appInfo;
    protected final String serverUrl;

    protected BaseTask2(Activity activity, String appId, String config, TaskCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.config = config;
        this.callback = callback;
        this.appInfo = appId;
        MpayConfig payConfig = PayContext.getInstance().getConfig();
        this.serverUrl = payConfig != null && payConfig.serverUrl != null ? payConfig.serverUrl : config;
    }

    /**
     * A task that shows the loading view when it runs (execute runs it).
     */
    public BaseTask2 start() {
        setForeground();
        return this;
    }

    /**
     * A task that runs without the loading view (execute runs it).
     */
    public BaseTask2 startQuietly() {
        foreground = false;
        return this;
    }

    public BaseTask2 startDeferred() {
        return startQuietly();
    }

    public void setBackground() {
        foreground = false;
    }

    /**
     * The task's failures are only handed to its callback (this frame never shows them itself).
     */
    public void setSilent() {
    }

    /**
     * The task's request is made once (this frame never retries).
     */
    public void disableRetry() {
    }

    /**
     * The task needs nothing set up beyond its constructor.
     */
    public void init() {
    }

    /**
     * The task runs for a logged-in account (its session names which).
     */
    public void enableLogin() {
    }

    public void setForeground() {
        foreground = true;
    }

    /**
     * Failures are told to the callback only, nothing is shown.
     */
    public BaseTask2 silent() {
        return this;
    }

    /**
     * What a request may read: the game's storage and this device.
     */
    public class TaskSession {
        public final AccountStorage storage = new AccountStorage(activity, appId);

        public DeviceInfo getDevice() {
            return storage.getDeviceStore().load();
        }

        /** The account the task runs for, once it is known. */
        public com.netease.mpay.storage.module.AccountInfo account;

        public void setAccount(com.netease.mpay.storage.module.AccountInfo account) {
            this.account = account;
        }

        /**
         * The selected account's token with this device's ids, as the login tasks hold them (no
         * token when none is logged in).
         */
        public com.netease.mpay.task.Tasks.UserInfo userInfo() {
            com.netease.mpay.task.Tasks.UserInfo info = new com.netease.mpay.task.Tasks.UserInfo();
            info.userId = getDevice().devId;
            info.deviceId = com.netease.mpay.widget.DeviceInfo.getHardwareId(storage.context);
            com.netease.mpay.storage.module.AccountInfo current = storage.accountStore().getCurrent(null);
            info.sessionToken = current == null ? null : current.token;
            return info;
        }

        /**
         * The login the game keeps: the selected account's token (null when none is logged in).
         */
        public LoginState loginState() {
            com.netease.mpay.storage.module.AccountInfo current = storage.accountStore().getCurrent(null);
            return new LoginState(current == null ? null : current.token);
        }

        /**
         * The account record a restore task runs for: the selected account.
         */
        public com.netease.mpay.storage.module.AccountInfo getAccountRecord() {
            return storage.accountStore().getCurrent(null);
        }

        /**
         * The account a pay task runs for: the id its caller handed in (third argument).
         */
        public Account getAccount() {
            return new Account(config);
        }

        /**
         * The order being paid, as the pay entry cached it.
         */
        public Payment getPayment() {
            return new Payment(PayContext.getInstance().getPayChannelOrDefault(null).amount);
        }
    }

    public static class LoginState {
        public final String sessionToken;

        LoginState(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }

    public static class Account {
        public final String id;

        Account(String id) {
            this.id = id;
        }
    }

    public static class Payment {
        public final String price;

        Payment(String price) {
            this.price = price;
        }
    }

    /**
     * The request a login task makes; a pay task makes its request in doTask.
     */
    protected Object buildRequest(TaskSession session) throws ServerException {
        return doTask(session);
    }

    protected Object doTask(TaskSession session) throws ServerException {
        throw new ServerException(ServerException.CODE_NETWORK, "no request");
    }

    protected void handleResult(TaskResult result, TaskCallback callback) {
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            callback.onError(TaskCallback.TaskErrorCode.fromServerCode(result.code), result.message);
        }
    }

    public BaseTask2 execute() {
        if (foreground) {
            LoadingHelper.show(activity);
        }
        final TaskSession session = new TaskSession();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    result = new TaskResult(true, 0, null, buildRequest(session));
                } catch (ServerException e) {
                    result = new TaskResult(false, e.code, e.getMessage(), e.data);
                } catch (RuntimeException e) {
                    result = new TaskResult(false, ServerException.CODE_NETWORK, e.getMessage(), null);
                }
                final TaskResult done = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (foreground) {
                            LoadingHelper.hide();
                        }
                        handleResult(done, callback);
                    }
                });
            }
        });
        return this;
    }
}
