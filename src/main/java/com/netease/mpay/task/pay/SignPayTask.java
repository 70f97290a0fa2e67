/*
 * Prepares a sign-based payment. The execute method first fills in any sign data the caller did
 * not supply, then always initialises an order on the given channel. The handleResult method
 * ignores the callback it receives and sends the outcome to three abstract hooks. On success, the
 * first sign item goes to onSignItemReady if any items exist; otherwise a non-null signMethods
 * goes to onSignMethodsReady. Any error goes to onSignInfoReady.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.OrderInitRequest;
import com.netease.mpay.server.request.pay.signpay.SignInfoRequest;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignInfoResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.AuthenticatedTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public abstract class SignPayTask extends AuthenticatedTask {
    private OrderInit orderInit;
    private String channel;
    private SignInfoResp signInfo;
    private SignMethodsResp signMethods;
    /**
     * Only ever null in this class, and passed as is to the order init request.
     */
    private Boolean withSign;

    public SignPayTask(Activity activity, String urlPrefix, String tag, String channel, SignInfoResp signInfo, SignMethodsResp signMethods) {
        // No callback is stored because handleResult supplies its own.
        super(activity, urlPrefix, tag, null);
        this.channel = channel;
        this.signInfo = signInfo;
        this.signMethods = signMethods;
        this.orderInit = null;
        this.withSign = null;
        setForeground();
    }

    @Override
    protected void handleResult(TaskResult taskResult, final TaskCallback callback) {
        super.handleResult(taskResult, new TaskCallback() {
            public void handleSuccess(Void notUsed) {
                // Sign items take precedence even when sign methods were also supplied. If there
                // are no items and signMethods is null, success reaches no hook.
                if (signInfo != null && signInfo.items != null && signInfo.items.size() > 0) {
                    onSignItemReady(signInfo.items.get(0), orderInit);
                } else if (signMethods != null){
                    onSignMethodsReady(signMethods, orderInit);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((Void) o);
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode error, String message) {
                // The error path receives whatever was fetched before the failure, so either
                // argument may still be null.
                onSignInfoReady(signInfo, signMethods, error, message);
            }
        });
    }

    @Override
    protected Void execute(TaskSession taskContext) throws ServerException {
        if (null == signInfo) {
            signInfo = new ServerCaller(activity, appInfo, serverUrl).request(new SignInfoRequest(taskContext.getDevice().devId, account.uid, account.token));
        }
        if (null == signMethods) {
            // Sign methods are fetched only when no sign item exists. For example, a signInfo with
            // 2 items and a null signMethods skips both fetches, runs only the order init, and
            // success then calls onSignItemReady with item 0.
            if (null == signInfo.items || signInfo.items.size() < 1) {
                signMethods = new ServerCaller(activity, appInfo, serverUrl).request(new SignMethodsRequest(taskContext.getDevice().devId, account.token));
            }
        }
        orderInit = new ServerCaller(activity, appInfo, serverUrl).request(new OrderInitRequest(appInfo, taskContext.getDevice().devId, account.token, channel, true, withSign));
        return null;
    }

    public abstract void onSignInfoReady(SignInfoResp signInfo, SignMethodsResp signMethods, TaskCallback.TaskErrorCode error, String message);
    public abstract void onSignMethodsReady(SignMethodsResp signMethods, OrderInit orderInit);
    public abstract void onSignItemReady(SignInfoResp.SignItem item, OrderInit orderInit);
}
