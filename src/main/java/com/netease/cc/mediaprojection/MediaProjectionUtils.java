/*
 * Bridges the system's asynchronous consent flow through one static pending callback.
 * RequestMediaProjection stores the callback and launches the consent intent. onActivityResult
 * takes the callback and clears it under the class lock, so each stored callback is answered at
 * most once. A second request made before the result arrives replaces the first callback, and the
 * first is then never called.
 */
package com.netease.cc.mediaprojection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.Constants;
import com.netease.cc.utils.Logger;

/**
 * Asks the user for screen capture: RequestMediaProjection shows the system consent screen, and
 * the activity's onActivityResult, handed on here, answers the pending callback with the
 * MediaProjection or an error (-308 refused, -307 failed).
 */
public class MediaProjectionUtils {
    /**
     * Tags the consent intent so that onActivityResult ignores results of the host activity's
     * other requests.
     */
    public static final int REQUEST_CODE = 0x4d50;

    public interface ReqMediaProjectionCallback {
        void onSuccess(int requestCode, int resultCode, MediaProjection mediaProjection);

        void onError(int errorCode, String errorMessage);
    }

    private static ReqMediaProjectionCallback pending;

    public static synchronized void RequestMediaProjection(Activity activity, ReqMediaProjectionCallback callback) {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The callback is stored before the intent is launched, so a result that arrives
            // quickly still finds it. If the launch throws, the callback is cleared and answered
            // with the exception at once.
            pending = callback;
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        } catch (Throwable t) {
            pending = null;
            Logger.error("MediaProjection", "request failed " + t);
            callback.onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_EXCEPTION, t.toString());
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ReqMediaProjectionCallback callback;
        // Taking and clearing the callback together means a repeated result finds null and returns
        // without a second answer.
        synchronized (MediaProjectionUtils.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        MediaProjection projection;
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A result other than RESULT_OK gives null, which leads to the refusal error below,
            // while an exception from getMediaProjection is reported separately.
            projection = resultCode == Activity.RESULT_OK ? manager.getMediaProjection(resultCode, data) : null;
        } catch (Throwable t) {
            Logger.error("MediaProjection", "getMediaProjection failed " + t);
            callback.onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_EXCEPTION, t.toString());
            return;
        }
        if (projection == null) {
            callback.onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_FAILED, "screen capture refused");
        } else {
            // Android 14 lets a projection make a virtual display only once a callback is registered
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    Logger.info("MediaProjection", "screen capture stopped by the system or the user");
                }
            }, new Handler(Looper.getMainLooper()));
            // The caller gets the projection on the thread that delivered the activity result,
            // after the stop callback is registered.
            callback.onSuccess(requestCode, resultCode, projection);
        }
    }
}
