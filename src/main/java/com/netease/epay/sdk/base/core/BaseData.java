/*
 * Holds process-wide static state for the payment SDK: host app identity, device and risk data,
 * per-order amounts and account info, and H5C routing and configuration. Callers read and write
 * the fields directly. resetCacheData clears values cached during a pay or getpaymethods call, and
 * resetInitData clears values set when the SDK starts, so a new session sees no leftovers. The
 * CustomerDataBus is created lazily by getBus and merged by updateDataBus. Two device fingerprints
 * are built through DevIdWrap and packed with model and risk data by getDeviceInfo; apart from the
 * volatile first fingerprint and the synchronized getNewFp, the fields have no locking.
 */
package com.netease.epay.sdk.base.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.epay.app.AppDataSeepIn;
import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.brick.shareid.SharedId;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.GeneralAgreementInfos;
import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.EpayPermissionCallBack;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RiskUtils;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.model.EmulatorInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad hoc global data management
 */
public class BaseData {
    public static String payType;
    /**
     * Creates an empty bus on first access, so callers of getBus never receive null; dataBusNull
     * checks for a bus without creating one.
     */
    public static CustomerDataBus getBus() {
        if (dataBus == null) {
            dataBus = new CustomerDataBus();
        }
        return dataBus;
    }

    public static boolean dataBusNull() {
        return dataBus == null;
    }

    /**
     * When a bus already exists, the incoming values are merged into it through updateParams;
     * otherwise the given instance itself becomes the shared bus, and passing null in that case
     * leaves dataBus null.
     */
    public static void updateDataBus(CustomerDataBus customerDataBus) {
        if (dataBus != null) {
            dataBus.updateParams(customerDataBus);
        } else {
            dataBus = customerDataBus;
        }
    }
    private static CustomerDataBus dataBus;

    public static String[] setPassWordTips;
    // AppID You need to send it to H5
    public static String appId;
    // AppName You need to send it to H5?
    public static String appNameFromSelf;
    // AppVersion You need to send it to H5?
    public static String appVersionFromSelf;
    // AppVersionCode You need to send it to H5?
    public static String appVersionCodeFromSelf;
    public static String appChannel;
    // The payment interface in h5 statistics needs
    public static String appType;

    // Unique device ID
    public static String deviceId;
    public static JSONObject riskInfo;
    public static boolean openReqPermission;
    public static EpayPermissionCallBack permissionCallBack;

    // Determine if it is a real name
    public static String userName;
    public static GeneralAgreementInfos generalAgreementInfos;

    // Determine if it has already opened a password-free payment
    public static boolean hasShortPwd;
    // Certain scenarios need to be replaced by cookies obtained from the main App
    public static Map<String, String> hostAppCookieMap;
    public static Map<String, String> secretMap;
    public static String certificateProvider;

    // Login/Logout account and to APP Return data
    public static String accountId;
    public static String accountMobile;

    public static String uuid_HABO;
    /**
     * Generated once when the class initializes and cleared by neither reset method, so it stays
     * fixed for as long as the class stays loaded.
     */
    public static final String uuidSoldier = UUID.randomUUID().toString();
    public static String crosId;

    /**
     * Original amount, unit yuan
     * Transfer from getpaymethods to other APIs
     */
    public static BigDecimal originalAmount;
    /**
     * Order the order amount, unit yuan
     * Transfer from getpaymethods to other APIs
     */
    public static BigDecimal orderAmount;
    public static String amountDesc;
    public static String orderCouponDesc;
    public static JSONArray riskTouchArray = null;
    public static boolean autoChooseAgreement;
    public static String productName = "Epay";
    public static String payReturnCouponDesc;//返回给H5C的优惠信息
    public static String couponScene;
    public static boolean queryRetentionCouponFlag;//标记头客优惠是否已经查过，避免进入H5C后重复查询
    public static String retentionCouponDesc;//头客返回H5C的优惠信息
    public static String retentionCouponAmount;
    public static String supportBanksJsonEnCodes;
    // Bank accreditation card status: Unauthorized, Authorized, not sent, 负数 no match
    public static String accountState;
    public static boolean hasRejectFreePay;

    public static List<SignAgreementInfo> passwdFreePayAgreements;
    public static List<SignAgreementInfo> deductionAggrements;
    public static ArrayList<Card> cardInfos;

    public static boolean needValidateFree;// Has the user closed the password-free payment business?

    // Survey scene
    public static String bizScene;

    /**
     * Real-name status depends only on userName being non-empty. setUserName ignores empty names,
     * so resetCacheData is what clears this status.
     */
    public static boolean isRealName() {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        return true;
    }

    /**
     * The callback is kept only while permission requests are enabled; passing false also drops
     * any earlier callback so it cannot be invoked later.
     */
    public static void observeRequestPermissions(boolean openReqPermission, EpayPermissionCallBack callBack) {
        BaseData.openReqPermission = openReqPermission;
        permissionCallBack = !openReqPermission ? null : callBack;
    }

    /**
     * Reset the data cached when calling pay/getpaymethods.
     */
    public static void resetCacheData() {
        // Clears state that belongs to one payment, so values from a previous order cannot leak
        // into the next getpaymethods flow.
        accountMobile = null;
        accountState = null;
        cardInfos = null;
        userName = null;
        hasShortPwd = false;
        accountId = null;
        originalAmount = null;
        orderAmount = null;
        amountDesc = null;
        supportBanksJsonEnCodes = null;
        riskTouchArray = null;
        autoChooseAgreement = false;
        extraH5Data = null;
        hostAppCookieMap = null;
        secretMap = null;
        sCfgData = null;
        serverTimestampWhenGetPayMethods = null;
        orderCloseTime = null;
        // Reset together with serverTimestampWhenGetPayMethods, so neither timestamp outlives the
        // other.
        localTimestampWhenGetPayMethods = 0;
        couponScene = null;
        hasRejectFreePay = false;
        // Goes back to true rather than false, because true is this flag's starting value.
        firstQueryCombinationEpayOrder = true;
        bizScene = null;
        queryIdentityInfo = null;
        cacheInputName = null;
        cacheInputCertNo = null;
        eventTrackingMap = null;
        currentAccountId = null;
        frontConfigMap = null;
        crosId = null;
        needValidateFree = false;
        couponIdList = null;
        couponType = null;
        dataFromH5c = null;
        certificateProvider = null;
        queryRetentionCouponFlag = false;
        emulatorInfo = null;
        screenMode = null;
    }

    public static void resetInitData() {
        dataBus = null;
        payAdditionalInfo = null;
        setPassWordTips = null;
        hostAppCookieMap = null;
        // Restores the same defaults as the field initializers (product name, invokeByEpay true,
        // orientation 1), so the state after a reset matches a fresh class load.
        productName = "Epay";
        appType = null;
        payType = null;
        invokeByH5 = false;
        invokeByEpay = true;
        screenOrientation = 1;
        dataEventInfo = null;
        appConfig = null;
        h5cRoutes = null;
        h5cWebTurboConfig = null;
        h5cWebTurbo = null;
        isPreviousEPayCookieUnset = false;
        eventTrackingMap = null;
        frontConfigMap = null;
        crosId = null;
        dataFromH5c = null;
        emulatorInfo = null;
        screenMode = null;
    }

    // Is it the first inquiry of two combined paymens from two-step payment
    public static boolean firstQueryCombinationEpayOrder = true;
    // E-wallet website
    public static String epayAppDownloadURL;
    // Sentry URL
    public static String sentryURL;
    public static AppConfig appConfig;

    public static String language = "zh-cn";
    public static int screenOrientation = 1;

    public static boolean isEpayAppSetTrace = false;
    public static String traceId;

    // Background open page traffic
    public static String dataFromH5c;
    /**
     * getAppMeta reports canUseFaceTracker as true only when this equals 1; any other value
     * reports false.
     */
    public static int includeFaceFlag = 1;  // Used with the faceTracker activity in the sense
    public static boolean invokeByEpay = true;
    public static boolean invokeByH5 = false;

    public static String privacyPermissions;

    public static String queryCardGuideUrl;
    public static String onlineCustomerServiceUrl;  //H5C在线客服url
    public static String helpMainUrl;               //SDK层的帮助首页url
    public static String servicePhone;
    public static List<String> couponIdList;
    public static String couponType;

    public static String ct; // 坐标系
    public static double lat1;
    public static double lon1;
    public static String prov;
    public static String coun;
    public static JSONObject payAdditionalInfo; // 用户侧风控规则下发


    /*SDKEXIT相关*/
    public static boolean isPreviousEPayCookieUnset;  //标志位，是否设置了previousEPay的初始值
    public static String extraH5Data;    //用于H5的静态条
    public static String firstLaunchSdkTime; // SDK首次启动时间
    public static List<H5cRoute> h5cRoutes;
    public static WebTurboConfig h5cWebTurboConfig;
    public static AbsWebTurbo h5cWebTurbo;

    public static Map<String, Object> eventTrackingMap; //防爬
    public static String screenMode;//是否全面屏


    public static EmulatorInfo emulatorInfo;

    /**
     * Volatile so that another thread sees a rebuilt fingerprint. initFp is not synchronized, so
     * two threads may both rebuild it.
     */
    private static volatile JSONObject fingerprint;
    private static volatile int fpLocalSeepVersion = 0;

    public static final void initFp(Context context) {
        // Rebuilds when no fingerprint exists yet or when AppDataSeepIn's version differs from the
        // one recorded at the last build; for example, a recorded version of 3 and a current
        // version of 4 forces a rebuild.
        if (fingerprint == null || fpLocalSeepVersion != AppDataSeepIn.seepVersion()) {
            Map<String, Object> bizParams = null;
            String multiOpenCell = AppDataSeepIn.read("multiOpen");
            // Extra parameters are sent only when a multiOpen value was read. Boolean.valueOf
            // yields true only for "true", ignoring case, and false for anything else.
            if (multiOpenCell != null) {
                bizParams = new HashMap<>();
                bizParams.put("multiOpen", Boolean.valueOf(multiOpenCell));
                bizParams.put("mainAppHash", AppDataSeepIn.read("mainAppHash"));
            }
            // An unset latitude and longitude are passed as "0.0".
            fingerprint = DevIdWrap.getFp(context, String.valueOf(lat1), String.valueOf(lon1), bizParams);
            fpLocalSeepVersion = AppDataSeepIn.seepVersion();
        }
    }

    //指纹V2
    public static JSONObject newFp;

    /**
     * With update false, the fingerprint is built once and cached. With update true, a fresh one
     * is built and returned, but it is cached only if nothing was cached before, so newFp keeps
     * the first result. When the code gate refuses, the cached value, possibly null, is returned
     * unchanged.
     */
    public static synchronized JSONObject getNewFp(Context context, boolean update) {
        if (newFp == null || update) {
            if (LogicUtil.canExecuteCodeByName("epaysdk_fp_protection_code", context)) {
                Map<String, Object> bizParams = new HashMap<>();
                JSONObject o = new JSONObject();
                LogicUtil.jsonPut(o, "o1", firstLaunchSdkTime);
                LogicUtil.jsonPut(o, "o2", String.valueOf(lon1));
                LogicUtil.jsonPut(o, "o3", String.valueOf(lat1));
                LogicUtil.jsonPut(o, "o4", String.valueOf(RiskUtils.getBatteryLevel(context)));
                bizParams.put("o", o);
                JSONObject tmpNewFp = DevIdWrap.getFpV2(context, bizParams);
                if (newFp == null) {
                    newFp = tmpNewFp;
                }
                if (update) {
                    return tmpNewFp;
                }
            }
        }
        return newFp;
    }


    public static String networkType;

    public static FrontConfigMap frontConfigMap;

    public static JSONObject getDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceId", deviceId);
            // A missing riskInfo is sent as the string "{}" rather than a JSON object. Other null
            // values, such as deviceId, are dropped from the object by JSONObject.put instead of
            // being written as null.
            deviceInfo.put("antiSpamInfo", riskInfo == null ? "{}" : riskInfo);
            deviceInfo.put("model", BaseConstants.PHONE_MODEL_NAME);
            deviceInfo.put("modelType", Build.MODEL);
            deviceInfo.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo.put("fingerprint", getFp());
            deviceInfo.put("newFingerprint", newFp);
            return deviceInfo;
        } catch (Throwable t) {
            // Every failure, including a checked JSONException, propagates unwrapped. sneakyThrow
            // never returns, and the throw statement only satisfies Java's rule that the method
            // must end in a return or a throw.
            throw sneakyThrow(t);
        }
    }

    public static JSONObject getAppMeta() {
        try {
            JSONObject appMeta = new JSONObject();
            appMeta.put("appId", appId);
            appMeta.put("appName", appNameFromSelf);
            appMeta.put("appVersion", appVersionFromSelf);
            appMeta.put("canUseFaceTracker", includeFaceFlag == 1);
            appMeta.put("appChannel", appChannel);
            return appMeta;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isFpEmpty() {
        return fingerprint == null;
    }

    /**
     * Mutates the shared fingerprint: each call overwrites "ct" with the current millisecond time,
     * and callers receive that same object rather than a copy, so earlier holders see the new
     * value.
     */
    public static final JSONObject getFp() {
        if( fingerprint != null){
            try {
                fingerprint.put("ct", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fingerprint;
    }

    public static String currentAccountId;

    public static String getCrosId() {
        // The bus crosId is copied into crosId on first use. If the bus value is empty, the next
        // call reads the bus again, and getBus creates a bus when none exists.
        if (!TextUtils.isEmpty(crosId)) {
            return crosId;
        }
        return crosId = getBus().crosId;
    }

    public static String getCurrentAccountId() {
        if (!TextUtils.isEmpty(currentAccountId)) {
            return currentAccountId;
        }
        // Falls back to the login accountId, else the caller's bus account, when no current account is set.
        return !TextUtils.isEmpty(accountId) || dataBus == null ? accountId : dataBus.accountId;
    }

    public static Long serverTimestampWhenGetPayMethods;     //getpaymethod返回的当前时间
    public static long localTimestampWhenGetPayMethods;//生成serverTime时客户端的时间
    public static Long orderCloseTime; //getpaymethod返回的订单关闭信息，交易记录用不到
    public static DemoteCfgData sCfgData;

    public static String cacheInputName;
    public static String cacheInputCertNo;

    public static void setUserName(String name) {
        if (!TextUtils.isEmpty(name)) {
            BaseData.userName = name;
        }
    }

    public static boolean hasCacheIdentify() {
        return !TextUtils.isEmpty(cacheInputName) && !TextUtils.isEmpty(cacheInputCertNo);
    }


    public static IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;

    public static String dataEventInfo;

    /**
     * The stored value is a JSON string. Each call parses it, sets one key (overwriting any
     * earlier value for that key) and serializes it again. A malformed stored string is reported
     * through uploadSentry and replaced by a new object holding only this key, so earlier entries
     * are lost.
     */
    public static void setDataEventInfo(String key, String info) {
        JSONObject oldEvent = null;
        if (dataEventInfo == null) {
            oldEvent = new JSONObject();
        } else {
            try {
                oldEvent = new JSONObject(dataEventInfo);
            } catch (JSONException e) {
                oldEvent = new JSONObject();
                ExceptionUtil.uploadSentry("EP01F8", dataEventInfo);
            }
        }
        LogicUtil.jsonPut(oldEvent, key, info);
        dataEventInfo = oldEvent.toString();
    }

    public static String getSerivcePhone() {
        // A null or empty configured number falls back to the built-in default number.
        if(servicePhone != null && servicePhone.length() > 0){
            return servicePhone;
        } else {
            return "400-0881188";
        }
    }

    public static String getPK() {
        // The test environment uses the key embedded here; every other environment takes it from
        // SharedId.
        if (SdkConfig.isTestUrl()) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt+I71vy0ZAnOUxsyQzN6NWknu4Qc7BKZ4Dq4DF4nO535vsRZBHDCE3VW2cV5tkQM8USTNRjsYc6ecrv+1896YK5rnuIo/tcqGpbUVYFcI/9xmz6Io5krFa/btxyvTjWyOhz0j9urKtkIiVR4dJjWWZ6/ed445Oes8MUykCbBYHrk5XZ1+urhPglYNSOXFjWTI7yfBGzSb8tY771NcOgbXrNguaY1qD71d2jn0FgS25ojmBhm6xHv/bSyNaKlFhLooQ8bFGc57SR12mjYlk6lkiCrR4z6+JoL7Q3ccnIGvSmeXmXpa1yWeRE77J3R+0p9XgmlK86ctztum02BUt5Z4QIDAQAB";
        }
        return SharedId.getPk();
    }

    @Deprecated
    // Use SdkExitKeeper.callExitFailed instead
    public static void callExit(String code, String msg) {
        SdkExitKeeper.callExitFailed(code, msg);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
