/*
 * Binds the web view process's service and keeps one AIDL link to it. send() forwards a command
 * when the link is up and queues it otherwise; on connect, the reply callback is registered and
 * then the queue is flushed in order. The lock on mPending guards both the queue and mService,
 * which is set on connect and cleared on disconnect.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game process's end of the link to NgWebviewActivityEx, which runs in the web view process:
 * it binds IPCWebViewService there, sends NgWebView's commands as JSON, and hands what the page
 * sends back to the game's WebViewCallback. Commands sent before the binding is up wait for it.
 */
public class IPCWebViewManager {
    private static final String TAG = "UniSDK IPCWebViewManager";
    private IRemoteService mService;
    private final List<String> mPending = new ArrayList<>();

    /**
     * Runs on a binder thread for each message the web view process sends; when the game has set
     * no callback, the message is only logged.
     */
    private final IRemoteCallback.Stub mCallback = new IRemoteCallback.Stub() {
        @Override
        public void call(String message) {
            NgWebviewLog.d(TAG, "from web view process: " + message);
            WebViewCallback callback = NgWebView.getInst().getWebViewCallback();
            if (callback != null) {
                callback.onWebViewMsg(message);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IRemoteService service = IRemoteService.Stub.asInterface(binder);
            try {
                // Registering before the flush lets replies to queued commands come back. A
                // RemoteException here leaves mService null, so later commands keep queueing.
                service.register(mCallback);
                // Setting mService and draining the queue inside one lock keeps send() on another
                // thread from overtaking queued commands.
                synchronized (mPending) {
                    mService = service;
                    for (String message : mPending) {
                        service.send(message);
                    }
                    mPending.clear();
                }
            } catch (RemoteException e) {
                NgWebviewLog.e(TAG, "onServiceConnected RemoteException: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mPending) {
                // Later commands queue again until the system reconnects the service.
                mService = null;
            }
        }
    };

    public void bindService(Context context) {
        context.bindService(new Intent(context, IPCWebViewService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void send(String message) {
        IRemoteService service;
        synchronized (mPending) {
            service = mService;
            if (service == null) {
                mPending.add(message);
                return;
            }
        }
        // The remote call runs outside the lock, so a slow call does not block other senders; a
        // failed command is logged and not retried.
        try {
            service.send(message);
        } catch (RemoteException e) {
            NgWebviewLog.e(TAG, "send RemoteException: " + e.getMessage());
        }
    }
}
