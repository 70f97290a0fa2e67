package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.h5c.WebTurboConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK's businesses by key. The manifest maps a key to its controller class (the SDK's
 * own, plus what the product gives with initCtrlManifest); a routed controller stays reachable
 * under its key until it exits. The last one started is the top.
 */
public class ControllerRouter {
    private static final Map<String, String> manifest = new HashMap<>();
    private static final LinkedHashMap<String, BaseController> controllers = new LinkedHashMap<>();
    private static final Map<String, com.netease.epay.sdk.h5c.ControllerUrlMapping> urlMappings = new HashMap<>();

    static {
        manifest.put("register", "com.netease.epay.sdk.register.DeviceRegisterController");
        manifest.put("pay", "com.netease.epay.sdk.pay.PayController");
        manifest.put("h5onlinebank", "com.netease.epay.sdk.pay.H5OnLineBankController");
        manifest.put("risk", "com.netease.epay.sdk.risk.RiskController");
        manifest.put("finger", "com.netease.epay.sdk.finger.FingerController");
        manifest.put("verifyPwd", "com.netease.epay.sdk.wallet.VerifyPwdController");
        manifest.put("resetPwd", "com.netease.epay.sdk.wallet.ResetPwdController");
        manifest.put("setPwd", "com.netease.epay.sdk.wallet.SetPwdController");
        manifest.put("modifyPwd", "com.netease.epay.sdk.wallet.ModifyPwdController");
        manifest.put("modifyPhone", "com.netease.epay.sdk.wallet.ModifyPhoneController");
        manifest.put("close_risk", "com.netease.epay.sdk.wallet.CloseRiskController");
        manifest.put("switchAccount", "com.netease.epay.sdk.pay.SwitchAccountController");
        manifest.put("passwdFreePayUpgrade", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController");
        manifest.put("face", "com.netease.epay.sdk.face.controller.FaceController");
        manifest.put("faceH5", "com.netease.epay.sdk.face_base.controller.FaceH5Controller");
        manifest.put("h5c", "com.netease.epay.sdk.h5c.H5CController");
        manifest.put("rsa", "com.netease.epay.sdk.rsa.RsaController");
        manifest.put("otherpay", "com.netease.epay.sdk.otherpay.OtherPayController");
        manifest.put("setPasswdFreePaySequence", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePaySequenceController");
        manifest.put("passwdFreePay", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayController");
        manifest.put("passwdFreeOpenAndPay", "com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController");
        manifest.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        try {
            // the H5C module, when present, registers its hybrid handlers and url mappings
            Class.forName("com.netease.epay.sdk.h5c.H5CController");
        } catch (Throwable e) {
            // no H5C module
        }
    }

    /**
     * Calls of the controller key go to an H5C page when the mapping gives one a url.
     */
    public static void addUrlMapping(String key, com.netease.epay.sdk.h5c.ControllerUrlMapping mapping) {
        urlMappings.put(key, mapping);
    }

    public static void initCtrlManifest(Map<String, String> ctrlManifest) {
        if (ctrlManifest != null) {
            manifest.putAll(ctrlManifest);
        }
    }

    /**
     * Builds the controller of the key with (params, callback) and starts it. A key without a
     * usable controller answers the callback with FC1002.
     */
    public static void route(String key, Context context, JSONObject params, ControllerCallback callback) {
        com.netease.epay.sdk.h5c.ControllerUrlMapping mapping = urlMappings.get(key);
        String h5cUrl = mapping == null ? null : mapping.getH5cUrl(params == null ? new JSONObject() : params);
        if (h5cUrl != null && !h5cUrl.isEmpty()) {
            final JSONObject h5cParams = mapping.convert(params == null ? new JSONObject() : params);
            com.netease.epay.sdk.base.util.LogicUtil.jsonPut(h5cParams, "url", h5cUrl);
            if (mapping.hasBeforeAction()) {
                mapping.getBeforeAction().execute(context, h5cParams, () -> route("h5c", context, h5cParams, callback));
            } else {
                route("h5c", context, h5cParams, callback);
            }
            return;
        }
        BaseController controller = null;
        String className = manifest.get(key);
        if (className != null) {
            try {
                controller = (BaseController) Class.forName(className)
                        .getConstructor(JSONObject.class, ControllerCallback.class).newInstance(params, callback);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0301");
            }
        }
        if (controller == null) {
            if (callback != null) {
                callback.dealResult(new ControllerResult("FC1002", "SDK内部出现错误退出"));
            }
            return;
        }
        BaseController old;
        synchronized (controllers) {
            old = controllers.remove(key);
            controller.key = key;
            controllers.put(key, controller);
        }
        if (old != null) {
            old.onDestroy();
        }
        controller.start(context);
    }

    public static Object getController(String key) {
        synchronized (controllers) {
            return controllers.get(key);
        }
    }

    private static BaseController top() {
        synchronized (controllers) {
            BaseController top = null;
            for (BaseController c : controllers.values()) {
                top = c;
            }
            return top;
        }
    }

    /**
     * The bus of the top controller, or the SDK's bus when none runs.
     */
    public static CustomerDataBus getTopBus() {
        BaseController top = top();
        return top != null && top.bus != null ? top.bus : BaseData.getBus();
    }

    /**
     * The bus of the top controller, null when none runs.
     */
    public static CustomerDataBus getTheBus() {
        BaseController top = top();
        return top == null ? null : top.bus;
    }

    public static CustomerDataBus getBusByCtrlKey(String key) {
        BaseController c = (BaseController) getController(key);
        return c != null && c.bus != null ? c.bus : BaseData.getBus();
    }

    /**
     * Makes BaseData.h5cWebTurbo when the H5C module is present; without it nothing is made.
     */
    public static void newH5cWebTurbo(Context context, WebTurboConfig config) {
        try {
            Class<?> cls = Class.forName("com.netease.epay.sdk.h5c.WebTurbo");
            BaseData.h5cWebTurbo = (com.netease.epay.sdk.h5c.AbsWebTurbo) cls.getConstructor(Context.class, WebTurboConfig.class)
                    .newInstance(context, config);
        } catch (ClassNotFoundException e) {
            // no H5C module
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0302");
        }
    }

    static void remove(BaseController controller) {
        synchronized (controllers) {
            if (controller.key == null || controllers.get(controller.key) != controller) {
                return;
            }
            controllers.remove(controller.key);
        }
        controller.onDestroy();
    }

    /**
     * Ends every controller (the SDK exits).
     */
    public static void destroyAll() {
        List<BaseController> all;
        synchronized (controllers) {
            all = new ArrayList<>(controllers.values());
            controllers.clear();
        }
        for (BaseController c : all) {
            c.onDestroy();
        }
    }

    private static boolean hasController(String key) {
        String className = manifest.get(key);
        try {
            return className != null && Class.forName(className) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The face module is present.
     */
    public static boolean isSupportFaceSdk() {
        return hasController("face");
    }

    /**
     * A bank card OCR module is present (key "bankOcr").
     */
    public static boolean isSupportBankOcr() {
        return hasController("bankOcr");
    }

    /**
     * A phone-number module is present (key "cphone").
     */
    public static boolean isSupportCphone(Context context) {
        return hasController("cphone");
    }

    /**
     * The SDK runs as a plugin of a host that offers its data tracking.
     */
    public static boolean supportPluginMode() {
        return com.netease.epay.sdk.base.api.ApiProxyManager.get().visit(com.netease.epay.sdk.base.api.IOuterDaService.class) != null;
    }
}
