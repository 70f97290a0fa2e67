/*
 * Declares an empty class with no members of its own.
 */
package com.netease.epay.sdk.base.core;

public class FrontConfigMap {
}
