/*
 * Gathers a network test's findings, which can come from several threads. Each synchronized setter
 * adds its text and raises a volatile flag, and the flags can be read without the lock to see
 * which steps have finished. getReport always puts the device and step lines first, then the
 * traceroute, then the ping line, whatever order the steps ended in.
 */
package com.netease.mpay;

import android.content.Context;

import com.netease.mpay.widget.NetInfo;

/**
 * What the net test found, step by step, and its report.
 */
class NetTestResult {
    private final StringBuilder report = new StringBuilder();
    private final StringBuilder traceroute = new StringBuilder();
    volatile boolean localTimeChecked;
    volatile boolean dnsChecked;
    volatile boolean httpChecked;
    volatile boolean tracerouteChecked;
    volatile boolean pingChecked;
    private String pingLine = "";

    NetTestResult(Context context) {
        report.append("device: ").append(android.os.Build.MODEL).append('\n');
    }

    synchronized void setTimes(long localTime, long serverTime) {
        // A negative server time is written as unknown, with no offset. For example, local 1000
        // and server 950 give offset 50ms.
        report.append("time: local ").append(localTime).append(", server ").append(serverTime < 0 ? "unknown" : String.valueOf(serverTime))
                .append(serverTime < 0 ? "" : ", offset " + (localTime - serverTime) + "ms").append('\n');
        localTimeChecked = true;
    }

    synchronized void addCheckResult(NetInfo.CheckResult result) {
        report.append(result.type).append(": ").append(result.ok ? "ok " : "failed ").append(result.detail).append('\n');
        // Only dns and http results raise a flag; a result of any other type is only written to
        // the report.
        if ("dns".equals(result.type)) {
            dnsChecked = true;
        } else if ("http".equals(result.type)) {
            httpChecked = true;
        }
    }

    /**
     * A hop's line; null ends the trace.
     */
    synchronized void appendTraceroute(String line) {
        if (line == null) {
            tracerouteChecked = true;
        } else {
            traceroute.append(line).append('\n');
        }
    }

    synchronized void setPingResult(NetInfo.CheckResult result) {
        // The ping line is replaced, not appended, so only the last ping result appears in the
        // report.
        pingLine = "ping: " + (result.ok ? "ok " : "failed ") + result.detail + '\n';
        pingChecked = true;
    }

    synchronized String getReport() {
        return report.toString() + "traceroute:\n" + traceroute + pingLine;
    }
}
