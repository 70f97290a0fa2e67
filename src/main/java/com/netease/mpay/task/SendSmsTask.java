package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.SmsSendRequest;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Has the server send the code of a pending login, by SMS (send type 1) or voice (2). A pending
 * login no longer valid is a plain failure; other failures may carry the SMS the user is to send.
 */
public class SendSmsTask extends BaseTask2 {

    public interface Callback {
        void onSuccess();

        void onFailure(String message);

        void onSmsFailure(String message, ServerException.SmsSendResult smsSendResult);
    }

    private final String uid;
    private final String token;
    private final int sendType;
    private final Callback smsCallback;

    public SendSmsTask(Activity activity, String gameId, String uid, String token, int sendType, Callback callback) {
        super(activity, gameId, null, null);
        this.uid = uid;
        this.token = token;
        this.sendType = sendType;
        this.smsCallback = callback;
        setForeground();
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        return new ServerCaller(activity, appId, config).send(new SmsSendRequest(session.getDevice().devId, uid, token, sendType));
    }

    @Override
    protected void handleResult(TaskResult result, TaskCallback callback) {
        if (result.success) {
            smsCallback.onSuccess();
        } else if (TaskCallback.TaskErrorCode.fromServerCode(result.code).isLoginExpired()) {
            smsCallback.onFailure(result.message);
        } else {
            smsCallback.onSmsFailure(result.message,
                    result.data instanceof ServerException.SmsSendResult ? (ServerException.SmsSendResult) result.data : null);
        }
    }
}
