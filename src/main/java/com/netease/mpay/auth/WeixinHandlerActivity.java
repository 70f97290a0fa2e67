/*
 * Receives WeChat's answers. Each arriving intent, whether the first or a later one, goes to the
 * OpenSDK with the app id registered beforehand, and the activity then finishes at once. Only an
 * authorization answer is passed on: it is broadcast under WeixinAuthBroadCast's name, kept to
 * this app's package, with its error code, code and state.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers come here: the OpenSDK reads the intent, and an authorization answer is
 * broadcast to the login page (WeixinAuthBroadCast); then this closes.
 */
public class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {
    /**
     * This is static, so registerApp must run before WeChat answers, and one id serves the whole
     * process.
     */
    private static String appId;

    /**
     * The app id of the authorization in progress, for reading its answer.
     */
    public static void registerApp(String weixinAppId) {
        appId = weixinAppId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest answer.
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type are dropped.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(WeixinAuthBroadCast.class.getName()).setPackage(getPackageName())
                .putExtra(WeixinAuthBroadCast.EXTRA_ERR_CODE, auth.errCode)
                .putExtra(WeixinAuthBroadCast.EXTRA_CODE, auth.code)
                .putExtra(WeixinAuthBroadCast.EXTRA_STATE, auth.state));
    }
}
