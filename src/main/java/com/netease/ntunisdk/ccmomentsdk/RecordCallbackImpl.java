/*
 * Declares an empty public class with no fields or methods.
 */
package com.netease.ntunisdk.ccmomentsdk;

public class RecordCallbackImpl {
}
