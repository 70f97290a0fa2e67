/*
 * Exposes IRemoteService to the game process. register stores the game's reply callback in a
 * static field that callGame uses. send parses each command on the main thread and calls the
 * matching method of the open NgWebviewActivity. Commands are dropped when no activity is open,
 * when the JSON is bad, or when the methodId is unknown.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;

import org.json.JSONObject;

/**
 * Runs in the web view process beside NgWebviewActivityEx. It carries NgWebView's commands
 * (NGWebViewClose, NGWebViewExecuteJSText, NGWebViewUpdateSizeAndLocation, NGWebViewLoadNewUrl,
 * NGWebViewCallbackToWeb) to the open page, and the page's messages back through the registered
 * callback.
 */
public class IPCWebViewService extends Service {
    private static final String TAG = "UniSDK IPCWebViewService";
    /**
     * Static, so callGame, which the activity calls without a service reference, can reach it;
     * each register replaces the previous callback.
     */
    private static IRemoteCallback sCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
        @Override
        public void register(IRemoteCallback callback) {
            sCallback = callback;
        }

        @Override
        public void send(final String message) {
            // Binder calls arrive on a binder thread, so the command is posted to the main looper,
            // where the activity's views may be touched; posted commands run in the order they
            // were posted.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Sends a message of the page to the game process; false when no game is bound. */
    public static boolean callGame(String json) {
        if (sCallback == null) {
            return false;
        }
        try {
            // A RemoteException, such as one from a game process that has died, counts as not
            // delivered.
            sCallback.call(json);
            return true;
        } catch (RemoteException e) {
            NgWebviewLog.e(TAG, "callGame RemoteException: " + e.getMessage());
            return false;
        }
    }

    private static void dispatch(String message) {
        NgWebviewActivity act = NgWebviewActivity.getInstance();
        if (act == null) {
            NgWebviewLog.d(TAG, "NgWebviewActivity is null, dropped: " + message);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "dispatch Exception: " + e.getMessage());
            return;
        }
        // optString gives "" for a missing key, so a message without methodId matches no branch,
        // and missing fields reach the activity as empty strings.
        String methodId = json.optString("methodId");
        if ("NGWebViewClose".equals(methodId)) {
            act.closeWebview("ntExtendFunc");
        } else if ("NGWebViewExecuteJSText".equals(methodId)) {
            act.onExecuteJsText(json.optString("JSText"));
        } else if ("NGWebViewUpdateSizeAndLocation".equals(methodId)) {
            act.updateSizeAndLocation(json.optString("location"), json.optString("size"));
        } else if ("NGWebViewLoadNewUrl".equals(methodId)) {
            act.onLoadNewUrl(json.optString("url"));
        } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
            // The whole command, not only callback_id, is passed to the page callback.
            act.onJsCallback(json.optString("callback_id"), message);
        }
    }
}
