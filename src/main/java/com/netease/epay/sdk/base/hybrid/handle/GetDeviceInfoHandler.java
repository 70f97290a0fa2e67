/*
 * Answers a hybrid web page's device-info request by building a flat JSON object from static SDK
 * data, the device build, the host app's package and the WebView's measured size. The object is
 * returned to the page through the callback in a single FinanceRep. When a source is missing, its
 * keys are left out, except antiInfo, which is sent as an empty string, so the page must accept
 * absent keys.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class GetDeviceInfoHandler extends FinanceHandler<BaseMsg> {
    @Override
    protected BaseMsg buildMsgFromJson( JSONObject jsonObject) {
        return null;
    }

    @Override
    protected void handleRequest(WebView webView,Context context, BaseMsg msg, final JsCallback callback) {
        FinanceRep rep = FinanceRep.createRep(0, command);
        JSONObject jsonObject=new JSONObject();

        // A null riskInfo still yields an antiInfo key, with an empty value, rather than dropping
        // it.
        if (BaseData.riskInfo !=null){
            LogicUtil.jsonPut(jsonObject,"antiInfo", BaseData.riskInfo.toString());
        } else {
            LogicUtil.jsonPut(jsonObject,"antiInfo","");
        }

        // The literal prefix is stripped, so the page receives only the dotted number part.
        LogicUtil.jsonPut(jsonObject,"sdkVersion", "android7.12.26".replace("android",""));

        LogicUtil.jsonPut(jsonObject,"sysVersion",String.valueOf(Build.VERSION.SDK_INT));

        // Without a context, appId and appVersion are left out entirely.
        if (context!=null) {
            LogicUtil.jsonPut(jsonObject, "appId",context.getPackageName());
            LogicUtil.jsonPut(jsonObject, "appVersion", AppUtils.getAppVersionCode(context.getPackageName(), context));
        }

        LogicUtil.jsonPut(jsonObject,"model",BaseConstants.PHONE_MODEL_NAME);

        LogicUtil.jsonPut(jsonObject,"modelDesc",BaseConstants.PHONE_MODEL_NAME);

        // Measured sizes are 0 if the WebView has not been laid out yet; scale is the display
        // density, e.g. 3.0 on an xxhdpi screen.
        if (webView!=null) {
            LogicUtil.jsonPut(jsonObject, "width",String.valueOf( webView.getMeasuredWidth()));
            LogicUtil.jsonPut(jsonObject, "height",String.valueOf(webView.getMeasuredHeight()));
            LogicUtil.jsonPut(jsonObject, "scale",String.valueOf( webView.getResources().getDisplayMetrics().density));
        }

        LogicUtil.jsonPut(jsonObject,"deviceUUID", BaseData.deviceId);

        // Unlike antiInfo, newFingerprint is omitted rather than sent empty when unavailable.
        if (BaseData.newFp!=null){
            LogicUtil.jsonPut(jsonObject, "newFingerprint", BaseData.newFp.toString());
        }

        rep.result = jsonObject;

        callback.confirm(rep);

    }
}
