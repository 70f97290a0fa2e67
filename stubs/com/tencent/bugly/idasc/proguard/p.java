/*
 * Stand-in for the bundled crash reporter's internal switch class (not served): the static field
 * e that the wallet sets to close the reporter.
 */
package com.tencent.bugly.idasc.proguard;

public class p {
    public static boolean e;
}
