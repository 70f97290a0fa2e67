package com.netease.mpay.task.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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

    protected BaseTask2(Activity activity, String appId, String config, TaskCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.config = config;
        this.callback = callback;
    }

    public void setForeground() {
        foreground = true;
    }

    /**
     * What a request may read: the game's storage and this device.
     */
    public class TaskSession {
        public final AccountStorage storage = new AccountStorage(activity, appId);

        public DeviceInfo getDevice() {
            return storage.getDeviceStore().load();
        }
    }

    protected abstract Object buildRequest(TaskSession session) throws ServerException;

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
