package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.intent.CheckstandIntentParams;

/**
 * The game's pay call: sets up the pay session, then opens the checkstand the game's pay type
 * chooses. The checkstand ends with an activity result for the request code: a ChannelResultData
 * (IntentResult.fromBundle) whose code is 0 success, 1 error, 3 logout or 4 cancel.
 */
public class PayApi {

    public static void startPay(Activity activity, String appId, MpayConfig config, CheckstandIntentParams params, int requestCode) {
        PayContext.getInstance().init(activity, appId, params.sessionToken, config);
        ActivityLauncher.launch(activity, PayContext.getSelectPayChannelActivityType(), params, null, requestCode);
    }
}
