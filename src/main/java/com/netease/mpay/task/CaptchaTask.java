package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.Request;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Has the server send an SMS code: to a mobile bound to an account, or for a pending login (its
 * uid and token, kept by the error handler). A send the server leaves to the user comes back as
 * an SmsSendResult; a pending login that is no longer valid goes to the error handler.
 */
public class CaptchaTask extends BaseTask2 {

    public interface CaptchaCallback {
        void onSuccess();

        void onSmsFailure(String message, ServerException.SmsSendResult result);
    }

    /**
     * Holds the pending login's token and hears when that login can not go on.
     */
    public abstract static class ErrorHandler {
        public final String token;

        public ErrorHandler(String token) {
            this.token = token;
        }

        public abstract void onFailure(String message);
    }

    /**
     * The code for a mobile bound to an account.
     */
    public static class SmsSendRequest extends com.netease.mpay.server.request.login.SmsSendRequest {
        public SmsSendRequest(String mobile, String account) {
            super(mobile, account);
        }
    }

    private final Request request;
    private final ErrorHandler errorHandler;
    private final CaptchaCallback captchaCallback;

    public CaptchaTask(Activity activity, String gameId, String config, SmsSendRequest request, boolean foreground, CaptchaCallback callback) {
        super(activity, gameId, config, null);
        this.request = request;
        this.errorHandler = null;
        this.captchaCallback = callback;
        if (foreground) {
            setForeground();
        }
    }

    public CaptchaTask(Activity activity, String gameId, String uid, ErrorHandler errorHandler, boolean foreground, CaptchaCallback callback) {
        super(activity, gameId, null, null);
        this.errorHandler = errorHandler;
        this.captchaCallback = callback;
        this.request = null;
        this.uid = uid;
        if (foreground) {
            setForeground();
        }
    }

    private String uid;

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        Request sms = request != null ? request
                : new com.netease.mpay.server.request.login.SmsSendRequest(session.getDevice().devId, uid, errorHandler.token, 1);
        return new ServerCaller(activity, appId, config).send(sms);
    }

    @Override
    protected void handleResult(TaskResult result, TaskCallback callback) {
        if (result.success) {
            captchaCallback.onSuccess();
        } else if (errorHandler != null && TaskCallback.TaskErrorCode.fromServerCode(result.code).isLoginExpired()) {
            errorHandler.onFailure(result.message);
        } else {
            captchaCallback.onSmsFailure(result.message,
                    result.data instanceof ServerException.SmsSendResult ? (ServerException.SmsSendResult) result.data : null);
        }
    }
}
