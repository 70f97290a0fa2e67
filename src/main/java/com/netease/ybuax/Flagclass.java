package com.netease.ybuax;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Semaphore;

/**
 * One emulator detection run. Startybuax hands the device's build properties to the native library ybuaxz on a
 * worker thread, keeps its answer in WnyklrieResult (-1 not run yet, 0 device, 1 emulator) and releases
 * Detectfinish once it is known.
 */
public class Flagclass {
    public static int EB = 0;
    public static String VER = "";

    public String jfGameId;
    public String Uid;
    public boolean uploadapk;
    public volatile int WnyklrieResult = -1;
    public final Semaphore Detectfinish = new Semaphore(0);

    private static native int nativeDetect(String[] buildProps);

    public void Startybuax() {
        final String[] props = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE,
                Build.PRODUCT, Build.HARDWARE};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WnyklrieResult = nativeDetect(props);
                } finally {
                    Detectfinish.release();
                }
            }
        }, "ybuax-detect").start();
    }

    public String GetWnyklrieResultJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("methodId", "EmulatorDetectResult");
        json.put("result", WnyklrieResult);
        json.put("gameid", jfGameId);
        json.put("nonce", Uid);
        json.put("ver", VER);
        return json.toString();
    }
}
