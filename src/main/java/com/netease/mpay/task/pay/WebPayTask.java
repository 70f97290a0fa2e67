package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WebPayRequest;
import com.netease.mpay.task.core.BaseTask2;

/**
 * Fires a single webPay request with no callback and no progress display (startQuietly); execute
 * runs it.
 */
public class WebPayTask extends BaseTask2 {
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
        startQuietly();
    }

    @Override
    protected Void doTask(TaskSession context) throws ServerException {
        // The tag passed to super names no server: the request goes to the pay entry's.
        new ServerCaller(activity, appInfo, serverUrl).send(new WebPayRequest(orderId, productId, extra, payType));
        return null;
    }

}
