/*
 * Prefills a Watch.Builder report with fields read from BaseData: location, app channel, host app
 * version and id, device model, network type, and a fixed SDK channel and version. When a
 * controller bus exists, it also adds order and session details. When there is a current account,
 * it sets the account's MD5 digest as the user name and adds an AES-encrypted, Base64-encoded copy
 * of the account id as an extra. Callers then chain addException, setLevel and addTearApartUrl
 * before building. The first two store values under fixed keys in interceptParams, next to the
 * interceptor set in the constructor; the third flattens a URL's parts into extras.
 */
package com.netease.epay.sdk.datac;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.HashMap;
import java.util.Map;

public class SWBuilder extends Watch.Builder{

    public SWBuilder(){
        longitude = String.valueOf(BaseData.lon1);
        latitude = String.valueOf(BaseData.lat1);
        appChannel = BaseData.appChannel;
        sdkChannel = "EPAY";
        hostAppVer = BaseData.appVersionFromSelf;
        hostAppId = BaseData.appId;
        deviceModel = BaseConstants.PHONE_MODEL_NAME;
        sdkVer = "android7.12.26";
        netWorkType = BaseData.networkType;
        interceptor = SentryUploadUtil.HzSentryInterceptor.INTERCEPTOR;
        // The bus can be null. In that case the order platform id, session, order id, timestamp
        // and crosId extra all stay unset.
        CustomerDataBus bus = ControllerRouter.getTheBus();
        if (bus != null){
            orderPID = bus.orderPlatformId;
            sessionId(bus.sessionId);
            orderID(bus.orderId);
            timeStamp(LogicUtil.convertTimestampToTime(bus.timeStamp));
            extra("crosId",BaseData.getCrosId());
        }
        if (!TextUtils.isEmpty(BaseData.getCurrentAccountId())) {
            try {
                String accountId = BaseData.getCurrentAccountId();
                // The same MD5 digest is the userName and also the AES key for the enName extra,
                // so decoding enName needs the digest of the same account id.
                String key = DigestUtil.getMD5(accountId);
                userName(key);
                extra("enName",Base64Wrapper.encode(AES.encode(accountId,key)));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public SWBuilder addException(Throwable throwable){
        if (throwable != null) {
            // interceptParams is created lazily here and in setLevel, so either method may be
            // called first.
            if (interceptParams == null){
                interceptParams = new HashMap<>();
            }
            // A null throwable is ignored. A second call replaces the stored exception under the
            // same key.
            interceptParams.put("hz_sentry_interceptor_exception",throwable);
        }
        return this;
    }

    public SWBuilder addTearApartUrl(String rootKey, String tearApartUrl) {
        if (!TextUtils.isEmpty(rootKey) && !TextUtils.isEmpty(tearApartUrl)){
            // Each entry of the map from LogicUtil.tearApart becomes an extra named rootKey, a
            // dot, then the entry key. For example, rootKey "pay" with an entry "code" gives the
            // extra "pay.code". An empty key or URL adds nothing.
            Map<String, String> map = LogicUtil.tearApart(tearApartUrl);
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    extra(rootKey + "." + entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    public SWBuilder setLevel(int level){
        if (interceptParams == null){
            interceptParams = new HashMap<>();
        }
        // The level is boxed to an Integer, and a later call overwrites it.
        interceptParams.put("hz_sentry_interceptor_level",level);
        return this;
    }

}
