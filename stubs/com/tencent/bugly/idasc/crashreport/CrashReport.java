/*
 * Stand-in for the crash reporter copy bundled in the Tencent face SDK (not served): it only
 * remembers whether reporting is on.
 */
package com.tencent.bugly.idasc.crashreport;

public class CrashReport {
    public static volatile boolean enabled = true;

    public static void enableBugly(boolean enable) {
        enabled = enable;
    }
}
