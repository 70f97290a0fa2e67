package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;

/**
 * The pay result page (targets PayResultActivity and PayResult2Activity): it runs the channel
 * page the pay request names, then hands that page's result back to the checkstand. A request
 * naming no channel page, or a channel page that closes without a result, ends as an error or a
 * cancel.
 */
public class PayResultPage extends BasePage {
    static final int REQUEST_CHANNEL = 1;

    public PayResultPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return new PayIntentBase(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.ActivityTarget target = PayRequestBuilder.getTarget(activity.getIntent());
        if (target == null) {
            new ChannelResultData(ChannelResultData.Destination.ORDER_RESULT, 1, PaymentResult.PAY_CHANNEL_ERROR, null).sendTo(activity);
            return;
        }
        Intent intent = new Intent(activity.getIntent());
        intent.setClassName(activity, target.hostClass);
        intent.putExtra(IntentKey.REAL_ACTIVITY_CLASS.getKey(), target.ordinal());
        activity.startActivityForResult(intent, REQUEST_CHANNEL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        if (requestCode != REQUEST_CHANNEL) {
            return;
        }
        if (result != null) {
            result.sendTo(activity);
        } else {
            new ChannelResultData(ChannelResultData.Destination.ORDER_RESULT, 4, PaymentResult.USER_CANCEL, null).sendTo(activity);
        }
    }

    /**
     * The cloud-game host's hook (the host program sets it): told when a WeChat pay is handed to the
     * host, with the order.
     */
    public static class CloudPay {
        public static WxPayListener sCloudGameWXPay;

        public interface WxPayListener {
            void invoke(boolean started, String orderId);
        }
    }
}
