/*
 * Stand-in for the Yidun liveness SDK's detector (not served by Maven Central). The camera and
 * the liveness service are not rebuilt: init keeps the business token, startDetect reports the
 * detector ready (a token is needed) and the face's actions are then reported to the listener by
 * whoever plays the user in front of the camera (the tests, through listener()); the detector
 * only keeps its state and times out when asked to.
 */
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AliveDetector {
    private static final AliveDetector INSTANCE = new AliveDetector();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String token;
    private DetectedListener listener;
    private long timeoutMs;
    private boolean detecting;
    private final Runnable overTime = new Runnable() {
        @Override
        public void run() {
            if (detecting && listener != null) {
                detecting = false;
                listener.onOverTime();
            }
        }
    };

    public static AliveDetector getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, NISCameraPreview preview, String token) {
        this.token = token;
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
    }

    public void setTimeOut(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void startDetect() {
        if (listener == null) {
            return;
        }
        detecting = token != null && !token.isEmpty();
        listener.onReady(detecting);
        main.removeCallbacks(overTime);
        if (detecting && timeoutMs > 0) {
            main.postDelayed(overTime, timeoutMs);
        }
    }

    public void stopDetect() {
        detecting = false;
        main.removeCallbacks(overTime);
    }

    public void destroy() {
        stopDetect();
        listener = null;
        token = null;
    }

    /** The listener of the running detection: what the camera's user does is reported to it. */
    public DetectedListener listener() {
        return detecting ? listener : null;
    }
}
