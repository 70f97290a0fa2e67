/*
 * Stand-in for the log switch of the epay guard module (brick guard). Only the members the SDK calls.
 */
package com.netease.epay.brick.guard;

public class LogUtil {
    static boolean debug;
    static boolean open;

    public static void DEBUG_LOG() {
        debug = true;
    }

    public static void openLog() {
        open = true;
    }
}
