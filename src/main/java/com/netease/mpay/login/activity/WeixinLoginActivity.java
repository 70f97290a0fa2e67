/*
 * Starts WeChat authorization for the shared OAuth login base class. startWeixinAuth reads the app
 * id from third-party config, registers it with WeixinHandlerActivity and with the WeChat OpenSDK
 * API, then sends a SendAuth request with the snsapi_userinfo scope and a generated state. It
 * returns whether sendReq accepted the request. getReceiverClassName gives the base class the
 * receiver's class name as a string.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.auth.AuthState;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinLoginActivity extends BaseOauthLoginActivity {
    public WeixinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public String getReceiverClassName() {
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }

    @Override
    public boolean startWeixinAuth() {
        String weixinAppId;
        Object weixinAppIdObj = ActivityUtils.getThirdPartyConfig((Context) activity, 9);
        // A config value that is not a String, including null, returns false before any SDK call.
        if (weixinAppIdObj instanceof String) {
            weixinAppId = (String) weixinAppIdObj;
        } else {
            return false;
        }

        WeixinHandlerActivity.registerApp(weixinAppId);

        IWXAPI api;
        api = WXAPIFactory.createWXAPI(activity, weixinAppId);
        api.registerApp(weixinAppId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat sends the state back with the auth response, and this value is produced by
        // AuthState.WeixinStateGenerator.
        req.state = new AuthState.WeixinStateGenerator(activity).generate();

        return api.sendReq(req);
    }

}
