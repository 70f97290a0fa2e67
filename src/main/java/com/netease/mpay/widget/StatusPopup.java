package com.netease.mpay.widget;

import java.net.InetAddress;

/**
 * Traces the route to the game's server in the background and hands each hop's line to the
 * listener, then null when the trace is over. Without raw sockets a hop is probed by reachability,
 * so the route shows the server's own hop.
 */
public class StatusPopup {
    public interface StatusPopupListener {
        void onUpdate(String content);
    }

    private volatile boolean cancelled;
    private StatusPopupListener listener;

    public void setListener(StatusPopupListener listener) {
        this.listener = listener;
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                trace();
            }
        });
    }

    private void trace() {
        String host = NetInfo.serverHost();
        try {
            long start = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(host);
            boolean reached = address.isReachable(2000);
            if (!cancelled) {
                listener.onUpdate("1 " + address.getHostAddress() + " " + (reached ? (System.currentTimeMillis() - start) + "ms" : "*"));
            }
        } catch (Exception e) {
            if (!cancelled) {
                listener.onUpdate("1 " + host + " " + e.getMessage());
            }
        }
        if (!cancelled) {
            listener.onUpdate(null);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
