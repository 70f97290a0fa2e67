package com.netease.ntunisdk.base;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the UniSDK core (the game's SDK host, not rebuilt): the base class of every channel plug-in.
 * The game's configuration (props and features) is one set for the process, shared by the core and the plug-ins;
 * what a channel sends back with extendFuncCall reaches the game through SdkMgr.
 */
public abstract class SdkBase {
    private static final Map<String, String> PROPS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> FEATURES = new ConcurrentHashMap<>();

    protected Context myCtx;

    public SdkBase(Context context) {
        myCtx = context;
        SdkMgr.register(this);
    }

    public abstract String getChannel();

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getSDKVersion();

    protected String getUniSDKVersion() {
        return "stand-in";
    }

    /** What the game asks of the channel; the base has no commands of its own. */
    public void extendFunc(String json) {
    }

    /** The channel's answer to the game. */
    public void extendFuncCall(String json) {
        SdkMgr.callGame(json);
    }

    /** A command for the channel named in the JSON's "channel". */
    public void ntExtendFunc(String json) {
        SdkMgr.ntExtendFunc(json);
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The game has a login when it has handed the core a session. */
    public boolean hasLogin() {
        return !TextUtils.isEmpty(getPropStr("SESSION"));
    }

    public void setFeature(String name, boolean on) {
        FEATURES.put(name, on);
    }

    public boolean hasFeature(String name) {
        Boolean on = FEATURES.get(name);
        return on != null && on;
    }

    public void setPropStr(String name, String value) {
        if (value == null) {
            PROPS.remove(name);
        } else {
            PROPS.put(name, value);
        }
    }

    public String getPropStr(String name) {
        return PROPS.get(name);
    }

    public String getPropStr(String name, String defaultValue) {
        String value = PROPS.get(name);
        return value == null ? defaultValue : value;
    }

    public void setPropInt(String name, int value) {
        PROPS.put(name, String.valueOf(value));
    }

    public int getPropInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(PROPS.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The device id the game reports with: the prop UDID, else the device's ANDROID_ID. */
    public String getUdid() {
        String udid = getPropStr("UDID");
        if (TextUtils.isEmpty(udid) && myCtx != null) {
            udid = android.provider.Settings.Secure.getString(myCtx.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return udid;
    }

    /** The data report of a device id: the core logs it; its collection server is not rebuilt. */
    public void DRPF(String udid) {
        UniSdkUtils.i("UniSDK", "DRPF " + udid);
        SdkMgr.drpf(udid);
    }

    /** Clears the shared configuration (a new game process). */
    static void reset() {
        PROPS.clear();
        FEATURES.clear();
    }
}
