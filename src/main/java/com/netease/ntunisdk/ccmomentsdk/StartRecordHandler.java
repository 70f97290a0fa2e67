/*
 * Holds only a private log tag taken from the class's simple name.
 */
package com.netease.ntunisdk.ccmomentsdk;

public class StartRecordHandler {

    private static final String TAG = StartRecordHandler.class.getSimpleName();

}
