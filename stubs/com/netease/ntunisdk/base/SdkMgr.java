package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UniSDK core (the game's SDK host, not rebuilt): the game's entry. init makes the core, the
 * game builds each channel plug-in with its Context (SdkBase registers it here), ntExtendFunc routes the game's
 * JSON to the channel it names, and extendFuncCall answers reach the game's listener.
 */
public class SdkMgr {
    /** How the game hears the channels' answers. */
    public interface OnExtendFuncListener {
        void onExtendFuncCall(String json);
    }

    private static SdkBase inst;
    private static final List<SdkBase> CHANNELS = new ArrayList<>();
    private static final List<String> REPORTED = new ArrayList<>();
    private static OnExtendFuncListener listener;

    public static SdkBase getInst() {
        return inst;
    }

    /** Starts the core for the game; its channel plug-ins are built after it. */
    public static SdkBase init(Context context) {
        synchronized (CHANNELS) {
            CHANNELS.clear();
            REPORTED.clear();
        }
        SdkBase.reset();
        inst = null;
        inst = new Core(context);
        return inst;
    }

    public static void setExtendFuncListener(OnExtendFuncListener gameListener) {
        listener = gameListener;
    }

    static void register(SdkBase channel) {
        synchronized (CHANNELS) {
            CHANNELS.add(channel);
        }
    }

    static void callGame(String json) {
        UniSdkUtils.d("UniSDK", "extendFuncCall " + json);
        OnExtendFuncListener gameListener = listener;
        if (gameListener != null) {
            gameListener.onExtendFuncCall(json);
        }
    }

    static void drpf(String udid) {
        synchronized (CHANNELS) {
            REPORTED.add(udid);
        }
    }

    /** The device ids reported with DRPF, oldest first. */
    public static List<String> getReported() {
        synchronized (CHANNELS) {
            return new ArrayList<>(REPORTED);
        }
    }

    /** Routes the game's JSON to the loaded channel named by its "channel"; where none is loaded, it is logged. */
    static void ntExtendFunc(String json) {
        String name = null;
        try {
            name = new JSONObject(json).optString("channel", null);
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK", "ntExtendFunc: " + e.getMessage());
            return;
        }
        List<SdkBase> channels;
        synchronized (CHANNELS) {
            channels = new ArrayList<>(CHANNELS);
        }
        for (SdkBase channel : channels) {
            if (channel != inst && channel.getChannel() != null && channel.getChannel().equals(name)) {
                channel.extendFunc(json);
                return;
            }
        }
        UniSdkUtils.d("UniSDK", "ntExtendFunc: no channel " + name + " loaded");
    }

    /** The core itself: the game's own login channel is not part of this app. */
    private static class Core extends SdkBase {
        Core(Context context) {
            super(context);
        }

        @Override
        public String getChannel() {
            return "unisdk_core";
        }

        @Override
        public void init(OnFinishInitListener listener) {
            listener.finishInit(0);
        }

        @Override
        public void login() {
        }

        @Override
        public void logout() {
            setPropStr("SESSION", null);
        }

        @Override
        public void checkOrder(OrderInfo orderInfo) {
        }

        @Override
        public void openManager() {
        }

        @Override
        public void upLoadUserInfo() {
        }

        @Override
        public String getLoginUid() {
            return hasLogin() ? getPropStr("UIN", "") : "";
        }

        @Override
        public String getLoginSession() {
            return hasLogin() ? getPropStr("SESSION") : "";
        }

        @Override
        public String getSDKVersion() {
            return getUniSDKVersion();
        }
    }
}
