/*
 * Runs three checks against the host of the network client's server URL: a name lookup, a timed
 * post to a fixed path, and a reachability probe limited to two seconds. Each check returns a
 * CheckResult instead of throwing, and a failure carries the exception's message in its detail.
 * StatusPopup's route trace also uses serverHost.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.net.Uri;

import com.netease.mpay.widget.net.NetworkClient;

import java.net.InetAddress;

/**
 * The network checks of the net test, against the game's server: name lookup, an HTTP call and a
 * reachability probe.
 */
public class NetInfo {
    /**
     * One check: what was checked, whether it went well, and what was seen.
     */
    public static class CheckResult {
        public final String type;
        public final boolean ok;
        public final String detail;

        public CheckResult(String type, boolean ok, String detail) {
            this.type = type;
            this.ok = ok;
            this.detail = detail;
        }
    }

    public static long getLocalTime() {
        return System.currentTimeMillis();
    }

    static String serverHost() {
        String url = NetworkClient.getInstance().getServerUrl();
        // A null URL gives a null host, and Uri.getHost also returns null for a URL without a
        // host.
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static CheckResult checkDns() {
        String host = serverHost();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            // The detail lists the host, an arrow, and then each resolved address, separated by
            // spaces.
            StringBuilder detail = new StringBuilder(host).append(" ->");
            for (InetAddress address : addresses) {
                detail.append(' ').append(address.getHostAddress());
            }
            return new CheckResult("dns", true, detail.toString());
        } catch (Exception e) {
            return new CheckResult("dns", false, host + ": " + e.getMessage());
        }
    }

    public static CheckResult checkHttp() {
        // Timing starts before the post, so the figure covers the whole call.
        long start = System.currentTimeMillis();
        try {
            NetworkClient.getInstance().post("/mpay/uc/time", "");
            return new CheckResult("http", true, NetworkClient.getInstance().getServerUrl() + " " + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            return new CheckResult("http", false, NetworkClient.getInstance().getServerUrl() + ": " + e.getMessage());
        }
    }

    public static CheckResult ping(Context context) {
        String host = serverHost();
        long start = System.currentTimeMillis();
        try {
            // A null host short-circuits to unreachable without a lookup. A false result reports
            // "unreachable" instead of a time.
            boolean reached = host != null && InetAddress.getByName(host).isReachable(2000);
            return new CheckResult("ping", reached, host + " " + (reached ? (System.currentTimeMillis() - start) + "ms" : "unreachable"));
        } catch (Exception e) {
            return new CheckResult("ping", false, host + ": " + e.getMessage());
        }
    }
}
