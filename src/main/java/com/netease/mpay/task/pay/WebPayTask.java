package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WebPayRequest;
import com.netease.mpay.task.core.BaseTask;

/**
 * Fires a single webPay request with no callback and no progress display. The constructor starts
 * it at once.
 */
public class WebPayTask extends BaseTask<Void> {
    private String orderId;
    private String productId;
    private String extra;
    private int payType;

    public WebPayTask(Activity activity, String urlPrefix, String orderId, String productId, String extra, int payType) {
        super(activity, urlPrefix, "webPay", null);
        this.orderId = orderId;
        this.productId = productId;
        this.extra = extra;
        this.payType = payType;
        disableProgress();
        start();
    }

    @Override
    protected Void doRequest(TaskContext context) throws ServerException {
        // Uses the same fixed tag that was passed to super.
        new ServerClient(activity, urlPrefix, "webPay").send(new WebPayRequest(orderId, productId, extra, payType));
        return null;
    }

}
