/*
 * Asks the server to send an SMS code to a phone number, with device and mobile info attached.
 * handleResult lets the base class finish first and then reports to the SmsCodeCallback. When
 * failure data is present and the error is not an expired login, that data is passed on as an
 * SmsSendResult.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.server.request.login.SmsCodeRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class SmsCodeTask extends BaseTask2 {
    public interface SmsCodeCallback {
        void onSuccess();
        void onFailure(String errorDesc);
        void onFailure(String errorDesc, ServerException.SmsSendResult smsSendResult);
    }

    private String phone;
    private SmsCodeCallback smsCallback;
    public SmsCodeTask(Activity activity, String appId, String ticket, String phone, SmsCodeCallback callback) {
        // The base task gets a null callback, and smsCallback carries all outcomes.
        super(activity, appId, ticket, null);
        super.init();
        this.phone = phone;
        this.smsCallback = callback;
    }

    @Override
    protected AlipayOrder buildRequest(TaskSession session) throws ServerException {
        String mobileInfo = session.storage.mobileInfo().collect(activity);
        return (AlipayOrder) new ServerCaller(activity, appId, config).request(
                new SmsCodeRequest(session.getDevice().devId, this.phone, mobileInfo)
        );
    }

    @Override
    protected void handleResult(TaskResult context, TaskCallback callback) {
        // The base handling runs first, so smsCallback always runs after it.
        super.handleResult(context, callback);
        if (context.success) {
            smsCallback.onSuccess();
        } else if (ServerHelper.isLoginExpired(context.code)) {
            smsCallback.onFailure(context.message);
        } else {
            // Only data of type SmsSendResult is passed on. Any other payload gives the plain
            // failure.
            if (context.data instanceof ServerException.SmsSendResult) {
                smsCallback.onFailure(context.message, (ServerException.SmsSendResult) context.data);
            } else {
                smsCallback.onFailure(context.message);
            }
        }
    }
}
