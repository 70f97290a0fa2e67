/*
 * Launches UniHandleUrlActivity for one fixed payment type and checks whether the device can
 * handle that type. The factory creates one instance for each URL-handled type. The type string
 * passed to the constructor decides both what getPaymentType returns and which branch
 * checkPaymentEnvironment takes.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.ntunisdk.paylib.util.ConfigUtil;

/**
 * 基于UniHandleUrlActivity的支付处理器
 */
public class UrlHandlerProcessor implements H5PaymentProcessor {
    private static final String TAG = "UrlHandlerProcessor";
    private final String paymentType;

    public UrlHandlerProcessor(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public void processPay(UniH5PayActivity activity, String payUrl, String gameId, String callbackUrl) {
        // The pay URL is sent twice, under "url" and under "methodParams". The transparent-webview
        // and no-middle-page flags have the same fixed values on every launch.
        Intent intent = new Intent(activity, UniHandleUrlActivity.class);
        
        // 设置基本参数
        intent.putExtra("url", payUrl);
        intent.putExtra("isWebviewTransparent", true);  // 使用透明模式
        intent.putExtra("isShowMiddlePage", false);     // 不显示中间页
        intent.putExtra("methodParams", payUrl);
        
        // 启动支付Activity
        activity.startActivity(intent);
    }

    @Override
    public String getPaymentType() {
        return paymentType;
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        if (H5PaymentTypeEnum.WEIXINPAY.getType().equals(paymentType)) {
            return ConfigUtil.isWxInstall(context);
        } else if (H5PaymentTypeEnum.ALIPAY.getType().equals(paymentType)) {
            return true; // 支付宝H5支付不需要检查环境
        } else if (H5PaymentTypeEnum.TENPAY.getType().equals(paymentType)) {
            return ConfigUtil.isQQInstall(context);
        }
        // Any type other than the three known ones reports an unusable environment.
        return false;
    }
}
