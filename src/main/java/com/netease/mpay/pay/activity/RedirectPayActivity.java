package com.netease.mpay.pay.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.RedirectRequest;
import com.netease.mpay.server.response.RedirectInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The link pay page of the channels that pay through a web page and their pay app (weixinpay,
 * tenpay, huabei, bankcard): the server gives the order's redirect page and the return pattern,
 * which LinkPayActivity loads and hands on.
 */
public class RedirectPayActivity extends LinkPayActivity {

    public RedirectPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    void startLoading() {
        final PayIntent payIntent = (PayIntent) intentData;
        new BaseTask2(activity, payIntent.getGameId(), payIntent.getLaunchConfig(), new TaskCallback<RedirectInfo>() {
            @Override
            public void onSuccess(RedirectInfo result) {
                loadRedirect(result);
            }

            @Override
            public void onError(TaskErrorCode code, String message) {
                handlePayResult(code, message);
            }
        }) {
            @Override
            protected Object buildRequest(TaskSession session) throws ServerException {
                return new ServerCaller(activity, appId, config).send(
                        new RedirectRequest(payChannel.uid, payChannel.token, payIntent.orderId, payIntent.channel.id));
            }
        }.start().execute();
    }

    @Override
    boolean isPaymentAllowed() {
        return !isFinished();
    }
}
