package com.netease.mpay.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands WeChat's authorization answer, broadcast by WeixinHandlerActivity under this class's
 * name, to the login page waiting for it.
 */
public class WeixinAuthBroadCast extends BroadcastReceiver {
    public static final String EXTRA_ERR_CODE = "err_code";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_STATE = "state";

    public interface Listener {
        void onWeixinAuth(int errCode, String code, String state);
    }

    private final Listener listener;

    public WeixinAuthBroadCast(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onWeixinAuth(intent.getIntExtra(EXTRA_ERR_CODE, -1), intent.getStringExtra(EXTRA_CODE), intent.getStringExtra(EXTRA_STATE));
    }
}
